/*
 * Name and value pair for request parameters. It has no equals or hashCode, so a set treats every
 * instance as distinct; toString prints "name":"value".
 */
package com.xf.grid.screen.net.model;

import java.io.Serializable;

public class RequestParam implements Serializable {
	public String name;
	public Object value;

	public RequestParam(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return "\"" + name + "\":\"" + value + "\"";
	}
}
