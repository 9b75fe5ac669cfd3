/*
 * Serializable image entry with a name and path, chosen by default.
 */
package com.selnotor.pictureselect.model;

import java.io.Serializable;

public class DiskImage implements Serializable {
	public String name;
	public String path;
	public Boolean choosen = true;
}
