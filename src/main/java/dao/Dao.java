/*
 * Stores delimited text records in per-station database tables and in a summary list. insertSkate
 * looks up a station code in check_list_station using the text before the first "*". If SHOW
 * TABLES finds no skate_<code> table, it copies one from skate_exm. It then inserts each
 * ";"-separated record unless a row with the same ID and time already exists, and commits once.
 * UpdateList looks up the code the same way and REPLACEs one row into Total_List.
 */
package dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import util.ConvertUtils;
import util.DBUtils;

public class Dao implements IDao {
	Logger log = Logger.getLogger(Dao.class);

	// 表名带反引号转义,防止站点名拼入 SQL
	private static String tableName(String station) {
		// Doubling backticks keeps the whole station inside one quoted identifier, e.g. a`b
		// becomes `skate_a``b`.
		return "`skate_" + station.replace("`", "``") + "`";
	}

	@Override
	public boolean insertSkate(ArrayList<String> texts) {

		Connection conn = DBUtils.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		// Without a "*" in the first line, indexOf gives -1 and substring throws, which the
		// SQLException handler does not catch.
		String station = texts.get(0).substring(0, texts.get(0).indexOf("*"));

		// 查询语句
		String sql_station = "select code from check_list_station where name like?";
		String sql_exist = "SHOW TABLES LIKE ?";

		try {
			

			ps = conn.prepareStatement(sql_station);
			conn.setAutoCommit(false);
			// The leading "%" matches names ending with the station text; when no row matches, the
			// raw text is kept as the code.
			ps.setString(1, "%" + station);
			rs = ps.executeQuery();
			if (rs.next()) {
				station = rs.getString(1);
				log.debug(station);
			}
			rs.close();
			ps.close();

			ps = conn.prepareStatement(sql_exist);
			ps.setString(1, "skate_" + station);
		
			rs = ps.executeQuery();
			
		
			// 表不存在则按 skate_exm 创建
			if (!rs.next()) {
				ps.close();
				
				String new_table = tableName(station);
				String old_table = "skate_exm";

				// 创建sql语句
				String sql_create = "create table " + new_table + " like "
						+ old_table;
				ps = conn.prepareStatement(sql_create);
				ps.execute();

			}
			ps.close();

			// 插入sql语句

			StringBuilder sql_insert = new StringBuilder()
					.append("insert into " + tableName(station))
					.append(" values(?,?,?,?,?,?,?,?)");
			log.debug(sql_insert);

			for (int i = 0; i < texts.size(); i++) {

				StringTokenizer st_data = new StringTokenizer(texts.get(i), ";");
				while (st_data.hasMoreTokens()) {

					String data = st_data.nextToken();
					// The limit -1 keeps trailing empty fields, so "a*b*" yields three fields, and
					// each one is bound later.
					List<String> fields = Arrays.asList(data.split("\\*", -1));
					Iterator<String> element = fields.iterator();
					Iterator<String> element2 = fields.iterator();
					int count = 1;
					String time = "";
					String id = "";
					boolean isDuplicate = false;
					// 判断此条信息是否记录过
					while (element.hasNext()) {
						// The first field is skipped, the second is the time and the third the ID;
						// the loop stops after checking that pair.
						if (count == 1) {
							element.next();
						}
						if (count == 2) {
							time = element.next();
						}
						if (count == 3) {
							id = element.next();
							// 记录过
							String sql = "select time from " + tableName(station)
									+ " where ID=? and time=?";
							ps = conn.prepareStatement(sql);

							ps.setString(1, id);
							ps.setString(2, time);
							rs = ps.executeQuery();
							if (rs.next()) {
								isDuplicate = true;// 数据库中有此条信息
							}

							break;

						}
						count++;
					}

					if (!isDuplicate) { // 数据库中没有此条信息,执行插入
						count = 1;
						ps.close();
						ps = conn.prepareStatement(sql_insert.toString());
						// 遍历其中的元素
						while (element2.hasNext()) {
							// After skipping the first field, the remaining fields fill parameters
							// 1 to 8 in order; any extra field makes setString fail and the whole
							// batch rolls back.
							if (count == 1) {
								element2.next();
							}
							String dat = element2.next();

							if (dat.equals("")) {

								dat = " ";
							}

							System.out.println(count + ":" + dat);
							ps.setString(count, dat);
							count++;
						}
					}

					// For a duplicate, ps still holds the ID/time query, so this re-runs that
					// query rather than inserting.
					ps.execute();
					ps.close();
				}

			}

			conn.commit();
			return true;

		} catch (SQLException e1) {
			e1.printStackTrace();
			try {
				conn.rollback();
			} catch (SQLException e) {
				log.error(e.getMessage());
				return false;

			}

		} finally {
			DBUtils.closeAll(conn, ps, rs);
		}

		// Reached only after a failure whose rollback succeeded.
		return false;
	}

	@Override
	public boolean UpdateList(ArrayList<String> text) {
		Connection conn = DBUtils.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// select函数
		String sel_sql = "select code from check_list_station where name like?";
		String ins_sql = "REPLACE into Total_List values(?,?,?,?)";
		int count = 0;

		int len = 0;

		try {

			// Expects the first line as name;key*value;rest.
			StringTokenizer st = new StringTokenizer(text.get(0), ";");

			ps = conn.prepareStatement(sel_sql);
			String name = st.nextToken();
			len += name.length();
			ps.setString(1, "%" + name);
			rs = ps.executeQuery();

			if (rs.next()) {
				String code = rs.getString(1);
				ps.close();

				ps = conn.prepareStatement(ins_sql);
				ps.setString(1, code);
				String value_token = st.nextToken();
				ps.setString(2, value_token.substring(value_token.indexOf("*") + 1));
				// Using "A;k*v;x;y" as an example, len = 1 + 3 + 1 = 5, so indexOf(";", 5) is 5
				// and the third value becomes "x;y".
				len += value_token.length() + 1;
				ps.setString(3,
						text.get(0).substring(text.get(0).indexOf(";", len) + 1));

				ps.setString(4, ConvertUtils.Date2String(new Date(System.currentTimeMillis())));

				count=ps.executeUpdate();
				System.out.println(count);

			} else {

				return false;
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBUtils.closeAll(conn, ps, rs);
		}

		// A SQLException leaves count at 0, so the method returns false.
		if (count >= 1) {
			return true;
		} else {
			return false;
		}

	}
}
