/*
 * Runs integration tests for Dao against the database reached through DBUtils. Each test seeds
 * check_list_station rows, calls insertSkate or UpdateList with lists of lines, and reads tables
 * back through the sql helper, which flattens rows to text. cleanUp runs after every test,
 * deleting the test1 and test3 rows and dropping skate_test1 and skate_Unlisted, so no test sees
 * another's data.
 */
package dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import util.DBUtils;

// 需要 schema.sql 建好的库,见 README
public class DaoTest {
	private final Dao dao = new Dao();

	private static ArrayList<String> lines(String... lines) {
		return new ArrayList<String>(Arrays.asList(lines));
	}

	// 执行语句,查询时返回每行各列以 | 连接
	private static List<String> sql(String sql) throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (Connection conn = DBUtils.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			// execute is true only when the statement yields a result set, so updates and DDL
			// return an empty list.
			if (ps.execute()) {
				ResultSet rs = ps.getResultSet();
				while (rs.next()) {
					StringBuilder row = new StringBuilder();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						// Every column is followed by '|', so columns 1 and a give "1|a|" with a
						// trailing separator, and a SQL NULL shows as "null".
						row.append(rs.getString(i)).append('|');
					}
					rows.add(row.toString());
				}
			}
		}
		return rows;
	}

	@After
	public void cleanUp() throws SQLException {
		sql("delete from check_list_station where code in ('test1', 'test3')");
		sql("delete from Total_List where code = 'test3'");
		sql("drop table if exists skate_test1, skate_Unlisted");
	}

	@Test
	public void insertSkateStoresEachRecordOnce() throws SQLException {
		sql("insert into check_list_station values('test1', 'Station T1')");
		// Records are split by ';' within a line and fields by '*'. The expected table skate_test1
		// shows prefix T1 resolving through the station code test1.
		assertTrue(dao.insertSkate(lines("T1*1*a*3*4*5*6*7*8;T1*2*b*3*4*5*6*7*8", "T1*3*c*3*4*5*6*7*8")));
		assertEquals(Arrays.asList("1|a|3|4|5|6|7|8|", "2|b|3|4|5|6|7|8|", "3|c|3|4|5|6|7|8|"),
				sql("select * from skate_test1 order by time"));
		// 同 ID 同时间的跳过,同 ID 新时间的插入
		assertTrue(dao.insertSkate(lines("T1*2*b*3*4*5*6*7*8;T1*4*b*3*4*5*6*7*8")));
		assertEquals(Arrays.asList("1|a|", "2|b|", "3|c|", "4|b|"), sql("select time, ID from skate_test1 order by time"));
		// 空字段存为空格,其后各字段不移位
		assertTrue(dao.insertSkate(lines("T1*5*e*3**5*6*7*8")));
		assertEquals(Arrays.asList("5|e|3| |5|6|7|8|"), sql("select * from skate_test1 where time = '5'"));
	}

	@Test
	public void insertSkateRollsBackForUnlistedPrefix() throws SQLException {
		// The second record is short and the prefix has no station row. The false result plus an
		// empty but existing skate_Unlisted table shows that the whole call is undone.
		assertFalse(dao.insertSkate(lines("Unlisted*1*a*3*4*5*6*7*8;Unlisted*2*b")));
		assertEquals(Arrays.asList(), sql("select * from skate_Unlisted"));
	}

	@Test
	public void updateListReplacesStationRow() throws SQLException {
		sql("insert into check_list_station values('test3', 'Station T3')");
		// The third column is 1 when the stored time lies within 60 seconds of now, proving the
		// row was stamped at update.
		String row = "select value, info, abs(timestampdiff(second, time, now())) < 60 from Total_List where code = 'test3'";
		// Expected value 5 comes from after '*' in the second ';' field, and info "rest;more"
		// keeps the remaining fields joined.
		assertTrue(dao.UpdateList(lines("T3;x*5;rest;more")));
		assertEquals(Arrays.asList("5|rest;more|1|"), sql(row));
		// A second update for the same code must leave one row holding the new value, not add
		// another.
		assertTrue(dao.UpdateList(lines("T3;x*6;rest;more")));
		assertEquals(Arrays.asList("6|rest;more|1|"), sql(row));
	}

	@Test
	public void updateListRejectsUnlistedName() throws SQLException {
		// Counting the whole table shows a rejected name writes nothing anywhere in Total_List.
		List<String> before = sql("select count(*) from Total_List");
		assertFalse(dao.UpdateList(lines("Unlisted;x*5;rest")));
		assertEquals(before, sql("select count(*) from Total_List"));
	}
}
