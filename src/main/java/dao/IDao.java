/*
 * Declares two write operations that take text lines and report success.
 */
package dao;

import java.util.ArrayList;

public interface IDao {
	boolean insertSkate(ArrayList<String> texts);

	boolean UpdateList(ArrayList<String> text);
}
