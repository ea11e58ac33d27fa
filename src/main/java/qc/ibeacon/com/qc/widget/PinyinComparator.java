/*
 * Orders SortModel items by the first letter of their pinyin, upper-cased. An item whose pinyin is
 * blank after trimming sorts before any other, and two blank ones compare equal.
 */
package qc.ibeacon.com.qc.widget;

import java.util.Comparator;

import qc.ibeacon.com.qc.model.SortModel;

/**
 * 按拼音首字母排序
 */
public class PinyinComparator implements Comparator<SortModel> {

	
	@Override
	public int compare(SortModel o1, SortModel o2) {


		int result = 0;

		String py1 = o1.getPinyin();
		String py2 = o2.getPinyin();

		if (!isEmpty(py1) || !isEmpty(py2)) {

			if (isEmpty(py1)) {
				result = -1;
			} else if (isEmpty(py2)) {
				result = 1;
			} else {
				// 都不为空

				String initial1 = "";
				String initial2 = "";
				try {
					initial1 = o1.getPinyin().toUpperCase().substring(0, 1);
					initial2 = o2.getPinyin().toUpperCase().substring(0, 1);

				} catch (Exception e) {
					System.out.println("某个str为\" \" 空");
				}
				// Only the initials are compared, so "beijing" and "baoding" both give "B" and
				// compare as 0.
				result = initial1.compareTo(initial2);

			}
		}

		return result;

	}

	private boolean isEmpty(String str) {

		if ("".equals(str.trim())) {

			return true;
		}
		return false;
	}

}
