package com.prinedex.ncam;

import android.content.res.Resources;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * 한 화면에 여러 개의 preview 를 정해진 layout 에 따라 배치할 때
 * 어떤 layout 을 사용할 지 정의한다. 
 */
public class LayoutConfig {
	/**
	 * dimen resource 에서 읽어온 layout 정보 (type 0 ~ 7)
	 */
	private final LayoutSpec[] layouts;

	private static LayoutConfig instance = null;

	/**
	 * Only the first call reads res. Later calls return the same instance and ignore their
	 * argument.
	 */
	public static LayoutConfig getInstance(Resources res) {
		if (instance == null) {
			instance = new LayoutConfig(res);
		}
		return instance;
	}

	/**
	 * Builds one spec per type 0 to 7 from dimension resources in pixels. Types 0 and 1 always get
	 * gap 0, because a single block has nothing to separate.
	 */
	private LayoutConfig(Resources res) {
		ArrayList<LayoutSpec> _layouts = new ArrayList<LayoutSpec>();

		_layouts.add(new LayoutSpec(0, 0,
				res.getDimensionPixelSize(R.dimen.layout0_x_start),
				res.getDimensionPixelSize(R.dimen.layout0_x_end),
				res.getDimensionPixelSize(R.dimen.layout0_y_start),
				res.getDimensionPixelSize(R.dimen.layout0_y_end)));
		
		_layouts.add(new LayoutSpec(1, 0,
				res.getDimensionPixelSize(R.dimen.layout1_x_start),
				res.getDimensionPixelSize(R.dimen.layout1_x_end),
				res.getDimensionPixelSize(R.dimen.layout1_y_start),
				res.getDimensionPixelSize(R.dimen.layout1_y_end)));
		
		// From type 2 on, the first value read is the gap and the remaining four are the paddings.
		_layouts.add(new LayoutSpec(2,
				res.getDimensionPixelSize(R.dimen.layout2_gap),
				res.getDimensionPixelSize(R.dimen.layout2_x_start),
				res.getDimensionPixelSize(R.dimen.layout2_x_end),
				res.getDimensionPixelSize(R.dimen.layout2_y_start),
				res.getDimensionPixelSize(R.dimen.layout2_y_end)));
		
		_layouts.add(new LayoutSpec(3,
				res.getDimensionPixelSize(R.dimen.layout3_gap),
				res.getDimensionPixelSize(R.dimen.layout3_x_start),
				res.getDimensionPixelSize(R.dimen.layout3_x_end),
				res.getDimensionPixelSize(R.dimen.layout3_y_start),
				res.getDimensionPixelSize(R.dimen.layout3_y_end)));
		
		_layouts.add(new LayoutSpec(4,
				res.getDimensionPixelSize(R.dimen.layout4_gap),
				res.getDimensionPixelSize(R.dimen.layout4_x_start),
				res.getDimensionPixelSize(R.dimen.layout4_x_end),
				res.getDimensionPixelSize(R.dimen.layout4_y_start),
				res.getDimensionPixelSize(R.dimen.layout4_y_end)));
		
		_layouts.add(new LayoutSpec(5,
				res.getDimensionPixelSize(R.dimen.layout5_gap),
				res.getDimensionPixelSize(R.dimen.layout5_x_start),
				res.getDimensionPixelSize(R.dimen.layout5_x_end),
				res.getDimensionPixelSize(R.dimen.layout5_y_start),
				res.getDimensionPixelSize(R.dimen.layout5_y_end)));
		
		_layouts.add(new LayoutSpec(6,
				res.getDimensionPixelSize(R.dimen.layout6_gap),
				res.getDimensionPixelSize(R.dimen.layout6_x_start),
				res.getDimensionPixelSize(R.dimen.layout6_x_end),
				res.getDimensionPixelSize(R.dimen.layout6_y_start),
				res.getDimensionPixelSize(R.dimen.layout6_y_end)));
		
		_layouts.add(new LayoutSpec(7,
				res.getDimensionPixelSize(R.dimen.layout7_gap),
				res.getDimensionPixelSize(R.dimen.layout7_x_start),
				res.getDimensionPixelSize(R.dimen.layout7_x_end),
				res.getDimensionPixelSize(R.dimen.layout7_y_start),
				res.getDimensionPixelSize(R.dimen.layout7_y_end)));
		
		layouts = _layouts.toArray(new LayoutSpec[] {});
	}

	/**
	 * supporting layout 목록에서 원하는 layout 을 찾아 반환한다.
	 * @param config	찾을 layout type
	 * @return			해당 layout, 없으면 null
	 */
	public LayoutSpec findLayout(int config) {
		// Linear scan that returns the first spec with a matching type. Any type outside 0 to 7
		// yields null.
		for (LayoutSpec layout : layouts) {
			if (layout.type == config) {
				return layout;
			}
		}
		return null;
	}

	/**
	 * input parameter screen 을 추상이미지로 보고, layout 에 따라 
	 * 주어진 자표계의 사각형 들을 설정한다. 
	 * @param screen		ui position initial value
	 * @param layout	layout specification
	 * @param blocks	inout. 길이는 미리 설정되어 있어야 한다. 
	 */
	public static void computeLayout(Rect screen, LayoutSpec layout, Rect[] blocks) {
		// blocks must already hold non-null rects, at least 1, 2, 4 or 9 of them for the grid
		// chosen below. They are overwritten in place. Any type above 5 gets the 3x3 grid.
		int horizontal_grid, vertical_grid, gap = layout.gap;
		if (layout.type == 0 || layout.type == 1) {	//1개가 전체화면
			horizontal_grid = 1;
			vertical_grid = 1;
		} else if (layout.type == 2 || layout.type == 3) { //2개가 가로배치모드
			horizontal_grid = 2;
			vertical_grid = 1;
		} else if (layout.type == 4 || layout.type == 5) { //4개가 2개씩 가로배치모드
			horizontal_grid = 2;
			vertical_grid = 2;
		} else {		//이외의 항목은 모두 9개가 3개씩 가로배치된다.
			horizontal_grid = 3;
			vertical_grid = 3;
		}
		
		// Width 1000, paddings 10 and 10, gap 20, three columns: (1000 - 20 - 40) / 3 = 313.
		// Integer division drops the remainder, so the last block can end up to columns - 1 pixels
		// short of the end padding.
		int width_block = (screen.width() - layout.xStartPadding
				- layout.xEndPadding - gap * (horizontal_grid - 1))
				/ horizontal_grid;
		int height_block = (screen.height() - layout.yStartPadding
				- layout.yEndPadding - gap * (vertical_grid - 1))
				/ vertical_grid;

		int _base_y = layout.yStartPadding;
		for (int y = 0; y < vertical_grid; y++) {
			int _base_x = layout.xStartPadding;

			for (int x = 0; x < horizontal_grid; x++) {
				// Blocks are filled row by row. In a 2x2 grid, index 2 is the first cell of the
				// second row.
				Rect block = (blocks[x + y * horizontal_grid]);
				block.left = _base_x;
				block.top = _base_y;
				block.right = block.left + width_block;
				block.bottom = block.top + height_block;
				_base_x += width_block + gap;
			}
			_base_y += height_block + gap;
		}

	}

}
