package com.prinedex.ncam;

/**
 * 화면구성이란 여러개의 화상들을 한 화면에 보여주기 위해 고려하는
 * 구성정보를 기술한다. 
 * 사각형의 형태로 구성된다고 가정한다. 
 * <pre>
 * x_start_padding
 * <<--->>                  x_end_padding
 * x----------------------------<<-->>
 * y-------------------------------------------+---------+
 * |								 ^			 |         |
 * |								 |			 |         |
 * |								 |			 |         |
 * |								 y_start_pad |         |
 * |								 |			 |         |
 * |								 |			 |         |
 * |            <----------------																	   |
 * |			       work_width  				 |			 |		
 * |									 		 |			 |		work_height
 * |									 		 |			 |		
 * |			
 * |
 * |
 * +---------------------------------------------+		   |	
 * <<------------------------------------------>>  y_end_padding
 * view_width
 * </pre>
 */
public class LayoutSpec {
	/**
	 * Plain value holder with no range or sign checks. type picks the grid in
	 * LayoutConfig.computeLayout: 0-1 one block, 2-3 two side by side, 4-5 two by two, anything
	 * else three by three.
	 */
	public LayoutSpec(int type, int gap, int x_start_padding,
			int x_end_padding, int y_start_padding, int y_end_padding) {
		super();
		this.type = type;
		this.gap = gap;
		this.xStartPadding = x_start_padding;
		this.xEndPadding = x_end_padding;
		this.yStartPadding = y_start_padding;
		this.yEndPadding = y_end_padding;

	}

	@Override
	public String toString() {
		// Starts from Object.toString(), so the class name and hash code come before the fields.
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append("type:").append(type);
		sb.append(", ");
		sb.append("gap:").append(gap);
		sb.append(", ");
		sb.append("x_start_padding:").append(xStartPadding);
		sb.append(", ");
		sb.append("x_end_padding:").append(xEndPadding);
		sb.append(", ");
		sb.append("y_start_padding:").append(yStartPadding);
		sb.append(", ");
		sb.append("y_end_padding:").append(yEndPadding);
		return sb.toString();
	}

	/** layout 의 종류 (0 ~ 7) */
	final int type;

	/** grid 과 grid 사이에 보장해야 하는 간격 */
	final int gap;

	/** grid 의 왼쪽 시작 여백 */
	final int xStartPadding;

	/** grid 의 오른쪽 끝 여백 */
	final int xEndPadding;

	/** grid 의 위쪽 시작 여백 */
	final int yStartPadding;

	/** grid 의 아래쪽 끝 여백 */
	final int yEndPadding;
}
