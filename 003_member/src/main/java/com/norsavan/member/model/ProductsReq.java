/*
 * Holds one product's name, number, quantity, price, activity flag and tags as plain fields with
 * getters and setters; nothing is checked or converted here.
 */
package com.norsavan.member.model;

import java.util.List;

/**
 * 微社会接口请求参数: 商品信息
 */
public class ProductsReq {

	/**
	 * 商品名称
	 */
	private String name;
	/**
	 * 商品编号
	 */
	private String no;
	/**
	 * 数量
	 */
	private String num;
	/**
	 * 单价(分)
	 */
	private Integer price;
	/**
	 * 是否参与活动
	 */
	private Integer is_activity;
	/**
	 * 标签(备注)
	 */
	private List<String> tags;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	/**
	 * Quantity is kept as a String, while price is an Integer amount in fen.
	 */
	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public Integer getPrice() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public Integer getIs_activity() {
		return is_activity;
	}

	public void setIs_activity(Integer is_activity) {
		this.is_activity = is_activity;
	}

	/**
	 * Returns the list that was set, or null if none was set.
	 */
	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}
}
