/*
 * Parses a content as rows, each a content whose parts are cells; getValueAt gives the cell's own
 * array, not a copy.
 */
package com.lordara.sso.admin.protocol;

import java.util.ArrayList;
import java.util.List;

public class IniSSOTableModel {
	private final List<List<Content>> rows = new ArrayList<List<Content>>();

	IniSSOTableModel(Content content) throws ProtocolException {
		for (Content row : content.split()) {
			rows.add(row.split());
		}
	}

	public byte[] getValueAt(int row, int column) {
		return rows.get(row).get(column).body;
	}
}
