package geso.best.opv.dummy;

import geso.model.KhaoSatCauHoi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The items of the question list: one per start-of-day question, filled by QuestionListFragment
 * and looked up by QuestionDetailFragment through the "item_id" argument.
 */
public class DummyContent {

	/**
	 * The items in list order. The list adapter holds this same list, so it is only cleared and
	 * refilled, never replaced.
	 */
	public static final List<DummyItem> ITEMS = new ArrayList<DummyItem>();

	/**
	 * The items by id (the question's PK_SEQ).
	 */
	public static final Map<String, DummyItem> ITEM_MAP = new HashMap<String, DummyItem>();

	/**
	 * Adding a second item with the same id puts both in ITEMS, but ITEM_MAP keeps only the later
	 * one.
	 */
	public static void addItem(DummyItem item) {
		ITEMS.add(item);
		ITEM_MAP.put(item.id, item);
	}

	/**
	 * Both are cleared together so the list and the map stay in step.
	 */
	public static void removeAll() {
		ITEMS.clear();
		ITEM_MAP.clear();
	}

	/**
	 * One question of the list: its id, the text the list shows, and the question with its answer.
	 */
	public static class DummyItem {
		public String id;
		public String content;
		public KhaoSatCauHoi cauhoi;

		public DummyItem(String id, String content, KhaoSatCauHoi cauhoi) {
			this.id = id;
			this.content = content;
			this.cauhoi = cauhoi;
		}

		@Override
		public String toString() {
			// This is the text shown for the item in the list.
			return content;
		}
	}
}
