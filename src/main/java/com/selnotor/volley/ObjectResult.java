/*
 * Extends Result with one typed payload, filled by StringJsonObjectRequest.
 */
package com.selnotor.volley;

/**
 * data 为单个对象(或数字、字符串)的结果
 */
public class ObjectResult<T> extends Result {

	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
