/*
 * Serializable display record for one hall column, holding an icon resource id, text fields and an
 * int type that tells the columns apart.
 */
package com.zendevo.myplay.bean;

import java.io.Serializable;

/**
 * 游戏大厅 娱乐多栏位 对象
 */
public class EntertainmentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 图片资源id
	 */
	public int iconId;
	/**
	 * 文本标题 
	 */
	public String title;
	/**
	 * 普通文本（带动画效果）
	 */
	public String content;
	/**
	 * 额外 描述信息
	 */
	public String desc;
	
	/**
	 * 多栏位的 标记区分
	 */
	public int type;
	/**
	 * 显示
	 */
	public String display;

	/**
	 * Prints the icon id and the three text fields only; type and display are left out.
	 */
	@Override
	public String toString() {
		return "EntertainmentInfo [iconId=" + iconId + ", title=" + title
				+ ", content=" + content + ", desc=" + desc + "]";
	}
	
	
	
}
