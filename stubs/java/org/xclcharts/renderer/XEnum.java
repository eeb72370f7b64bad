package org.xclcharts.renderer;

/** Stand-in for XCL-Charts' XEnum: the choices the app makes (stubs/, not the real library). */
public class XEnum {
	public enum DotStyle { DOT }

	public enum Direction { VERTICAL }

	public enum SliceLabelPosition { HIDE }
}
