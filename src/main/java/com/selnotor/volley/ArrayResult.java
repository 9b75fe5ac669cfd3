/*
 * Extends Result with a typed list payload; StringJsonArrayRequest fills it from the JSON data
 * array.
 */
package com.selnotor.volley;

import java.util.List;

/**
 * data 为数组的结果
 */
public class ArrayResult<T> extends Result {

	private List<T> data;

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}
}
