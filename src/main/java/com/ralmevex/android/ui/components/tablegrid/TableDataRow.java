/*
 * Holds one table row's values keyed by field name. The constructor pairs the given values, in
 * order, with the grid's text-field columns only, so other columns get no entry and the array
 * needs at least that many values.
 */
package com.ralmevex.android.ui.components.tablegrid;

import com.ralmevex.android.domain.dto.CustomItemDTO;

import java.util.LinkedHashMap;
import java.util.List;

// Class holding Table contents
public class TableDataRow {
	public LinkedHashMap<String, String> dataValues;
	public List<CustomItemDTO> customItemDTOs;
	
	public TableDataRow(TableGrid tableGrid, String[] fieldValues) {
		   
		this.dataValues = new LinkedHashMap<String, String>();
		
		int index = 0;
		for (ITableChildView tableChildField : tableGrid.columns.values()) {
			if(tableChildField instanceof ITableChildTextField)
				this.dataValues.put(tableChildField.getFieldName(), fieldValues[index++]);
		}
	}
}
