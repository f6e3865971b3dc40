/*
 * Reads every standard-input line as UTF-8, hands the list to UpdateList when the first argument
 * is "list" and otherwise to insertSkate, and prints the returned boolean.
 */
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import dao.Dao;
import dao.IDao;

// 用法: skate 或 list,数据行从标准输入读入
public class Example {
	public static void main(String[] args) throws IOException {
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			lines.add(line);
		}
		IDao dao = new Dao();
		// A first argument is required, and any value other than "list" selects insertSkate.
		System.out.println("list".equals(args[0]) ? dao.UpdateList(lines) : dao.insertSkate(lines));
	}
}
