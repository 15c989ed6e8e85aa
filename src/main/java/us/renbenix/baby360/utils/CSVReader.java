/*
 * Reads every line of a stream or file into memory in the constructor, then answers row, column
 * and cell queries from that list by splitting lines on every comma. The column count comes from
 * the first line only. The constructors leave the reader open, so close must be called to release
 * it.
 */
package us.renbenix.baby360.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CSVReader {
	private String fileName = null;
	private BufferedReader br = null;
	private List<String> list = new ArrayList<String>();

	public CSVReader(InputStream inputStream)throws Exception {
	
		br = new BufferedReader(new InputStreamReader(inputStream));
		String stemp;
		while ((stemp = br.readLine()) != null) {
			list.add(stemp);
		}
	}
	
	// 读文档转化为List<String>
	public CSVReader(String fileName) throws Exception {
		this.fileName = fileName;
		br = new BufferedReader(new FileReader(fileName));
		String stemp;
		while ((stemp = br.readLine()) != null) {
			list.add(stemp);
		} 
	}

	public List<String> getList() {
		return list;
	} 

	public int getRowNum() {
		return (list.size());
	}

	/**
	 * Splitting with limit -1 keeps trailing empty fields, so a first line of "a,b," counts as 3
	 * columns; a first line with no comma gives 1, or 0 if blank.
	 */
	public int getColNum() {
		if(!list.toString().equals("[]")){
			if(list.get(0).toString().contains(",")){
				return(list.get(0).toString().split(",", -1).length);
			}else if(list.get(0).toString().trim().length()!=0){
				return 1;
			}else { 
				return 0;
			}
		}else{
			return 0;
		}
	}
 
	public String getRow(int index) {
		if (list.size() != 0) {
			return(list.get(index));
		} else { 
			return null;
		}
	} 

	/**
	 * Joins field index of every row with commas. For rows "a,b" and "c,d", index 1 gives "b,d".
	 * With one column, whole rows are joined. A row with fewer fields than index throws.
	 */
	public String getCol(int index) {
		if (this.getColNum() == 0) {
			return null;
		}
		String tmp;
		StringBuffer sb = new StringBuffer();
		if (this.getColNum() > 1) {
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				tmp = iterator.next().toString();
				sb = sb.append(tmp.split(",", -1)[index] + ",");
			}
		} else {
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				tmp = iterator.next().toString();
				sb = sb.append(tmp + ",");
			}
		}

		String str = new String(sb.toString());
		// Drops the comma appended after the last row.
		str = str.substring(0, str.length() - 1);
		return str;
	}

	public String getString(int row, int col) {
		int colnum = this.getColNum();
		String temp;
		if (colnum > 1) {
			// The row and column must be in range for the split result, or an index exception is
			// thrown.
			temp = list.get(row).toString().split(",", -1)[col];
		} else if (colnum == 1) {
			temp = list.get(row).toString();
		} else {
			return null;
		}
		return temp;
	}

	public void close() throws Exception {
		br.close();
	}

	

}
