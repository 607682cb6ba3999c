package app.notes;

/**
 * The AppInfo DAO; its query is run through AppInfoQueryCallable.
 */
public interface AppInfoDao {
}
