package org.xclcharts.common;

/** Stand-in for XCL-Charts' IFormatterDoubleCallBack: turns a bar's value into its label (stubs/, not the real library). */
public interface IFormatterDoubleCallBack {
	String doubleFormatter(Double value);
}
