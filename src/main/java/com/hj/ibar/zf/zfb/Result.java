/*
 * Splits an Alipay result string of key={value}; pairs into status, memo and result content. The
 * three fields stay null until parseResult runs, and a missing key yields "". A null result string
 * makes parseResult throw NullPointerException.
 */
package com.hj.ibar.zf.zfb;

/**
 * 支付宝返回结果：resultStatus={..};memo={..};result={..}
 * parseResult 之后 getResultStatus 为 resultStatus（9000 为支付成功），没有该项时为 ""
 */
public class Result {
	private String result;
	private String resultStatus;
	private String memo;
	private String content;

	public Result(String result) {
		this.result = result;
	}

	/** 原始返回串 */
	public String getResult() {
		return result;
	}

	public void parseResult() {
		resultStatus = getValue("resultStatus");
		memo = getValue("memo");
		content = getValue("result");
	}

	private String getValue(String key) {
		String prefix = key + "={";
		int start = result.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		// A value ends at the next "};". The last pair has none, so it ends at the last "}"
		// instead: in resultStatus={9000};memo={} the status is 9000 and memo is "".
		int end = result.indexOf("};", start);
		if (end < 0) {
			end = result.lastIndexOf("}");
		}
		return end < start ? "" : result.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	/** result={..} 中的内容 */
	public String getContent() {
		return content;
	}
}
