/*
 * Holds one employee's code, name, avatar and role as plain fields with getters and setters; the
 * field names keep their underscores.
 */
package com.norsavan.member.model;

/**
 * 微社会接口请求参数: 员工信息
 */
public class Employees {

	/**
	 * 员工编号
	 */
	private String emp_code;
	/**
	 * 员工姓名
	 */
	private String emp_name;
	/**
	 * 员工头像
	 */
	private String emp_avatar;
	/**
	 * 员工角色
	 */
	private Integer emp_role;

	public String getEmp_code() {
		return emp_code;
	}

	public void setEmp_code(String emp_code) {
		this.emp_code = emp_code;
	}

	public String getEmp_name() {
		return emp_name;
	}

	public void setEmp_name(String emp_name) {
		this.emp_name = emp_name;
	}

	public String getEmp_avatar() {
		return emp_avatar;
	}

	public void setEmp_avatar(String emp_avatar) {
		this.emp_avatar = emp_avatar;
	}

	/**
	 * Role is an Integer, not an int, so it stays null until it is set.
	 */
	public Integer getEmp_role() {
		return emp_role;
	}

	public void setEmp_role(Integer emp_role) {
		this.emp_role = emp_role;
	}
}
