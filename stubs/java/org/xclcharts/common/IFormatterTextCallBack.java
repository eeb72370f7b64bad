package org.xclcharts.common;

/** Stand-in for XCL-Charts' IFormatterTextCallBack: turns an axis value into its label (stubs/, not the real library). */
public interface IFormatterTextCallBack {
	String textFormatter(String value);
}
