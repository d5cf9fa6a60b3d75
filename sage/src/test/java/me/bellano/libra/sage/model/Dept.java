/*
 * Bean for dept rows with id and name; toString gives id:name, as in 4:d, the form the tests
 * compare.
 */
package me.bellano.libra.sage.model;

public class Dept {
	private Integer id;
	private String name;

	public Dept() {
	}

	public Dept(String name) {
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return id + ":" + name;
	}
}
