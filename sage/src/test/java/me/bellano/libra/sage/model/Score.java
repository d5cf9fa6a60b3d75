/*
 * Bean for score rows with id, student and points; toString gives id:student:points, such as
 * 1:1:10, the form the routine and query tests compare.
 */
package me.bellano.libra.sage.model;

public class Score {
	private Integer id;
	private Integer student;
	private Integer points;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getStudent() {
		return student;
	}

	public void setStudent(Integer student) {
		this.student = student;
	}

	public Integer getPoints() {
		return points;
	}

	public void setPoints(Integer points) {
		this.points = points;
	}

	@Override
	public String toString() {
		return id + ":" + student + ":" + points;
	}
}
