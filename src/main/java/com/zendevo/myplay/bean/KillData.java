/*
 * Serializable pair of a people count and a gift number, both kept as strings; with no toString,
 * it prints in Object's default class-and-hash form.
 */
package com.zendevo.myplay.bean;

import java.io.Serializable;

public class KillData implements Serializable {

	private static final long serialVersionUID = -8889975351708296528L;
	private String people;
	private String gift_num;

	public String getGift_num() {
		return gift_num;
	}

	public void setGift_num(String gift_num) {
		this.gift_num = gift_num;
	}

	public String getPeople(){
		return people;
	}
	public void setPeople(String people){
		this.people = people;
	}

}
