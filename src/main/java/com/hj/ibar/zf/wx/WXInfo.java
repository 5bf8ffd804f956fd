/*
 * Plain data holder for a WeChat Pay order: its numeric id and order number, and result, the
 * prepay parameters as JSON text.
 */
package com.hj.ibar.zf.wx;

/**
 * 微信支付参数：result 是预支付参数的 JSON 文本
 */
public class WXInfo {
	private int order_id;
	private String order_number;
	private String result;

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
