/*
 * Bean for member rows whose username property is filled from the column user_name through a
 * mapping; id, age and dept match their columns. toString gives id:username:age:dept, such as
 * 1:ann:30:1.
 */
package me.bellano.libra.sage.model;

/**
 * A bean whose username property takes the column user_name through a mapping.
 */
public class Member {
	private Integer id;
	private String username;
	private Integer age;
	private Integer dept;

	public Member() {
	}

	/**
	 * Leaves id null so the auto-increment insert assigns it.
	 */
	public Member(String username, Integer age, Integer dept) {
		this.username = username;
		this.age = age;
		this.dept = dept;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public Integer getDept() {
		return dept;
	}

	public void setDept(Integer dept) {
		this.dept = dept;
	}

	@Override
	public String toString() {
		return id + ":" + username + ":" + age + ":" + dept;
	}
}
