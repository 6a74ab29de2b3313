/*
 * Generic data-access contract: lookups take a map of filter values, writes take the object
 * itself, and all may throw SQLException.
 */
package net.zalralix.util.dao;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface BaseMapper {

	public <T> List<T> selectAll(Map<String, Object> filter) throws SQLException;

	public <T> T selectById(Map<String, Object> filter) throws SQLException;

	public <T> void insert(T object) throws SQLException;

	public <T> void update(T object) throws SQLException;

	public <T> void delete(T object) throws SQLException;

}
