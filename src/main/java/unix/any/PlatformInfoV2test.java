/*
 * Renames the parent collector's tables for testing: the constructor derives the new names once,
 * getTables copies the parent's columns under them, and executeV2 relabels each message except
 * "ERROR_LOG" ones.
 */
package unix.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

public class PlatformInfoV2test extends PlatformInfoV2 {

	private String [] tableNames;

	/**
	 * Example: "SEC_PLATFORM_INFOV2" holds no "_V", so it becomes "$EC_PLATFORM_INFOV2"; "X_V2"
	 * would become "X_T2".
	 */
	private String modifyTableName(String tableName) {
		int idx = tableName.lastIndexOf("_V");
		if (idx == -1) {
			return "$" + tableName.substring(1);
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append(tableName.substring(0, idx + 1));
			sb.append("T");
			sb.append(tableName.substring(idx + 2));
			return sb.toString();
		}
	}

	public PlatformInfoV2test() {
		super();
		CollectorTable[] t = super.getTables();
		tableNames = new String[t.length];
		for (int i = 0; i < t.length; i++) {
			tableNames[i] = modifyTableName(t[i].getTableName());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.jac.CollectorV2#getTables()
	 */
	public CollectorTable[] getTables() {
		// The parent's own Column objects are added to fresh tables named from tableNames.
		CollectorTable t1[] = super.getTables();
		CollectorTable t2[] = new CollectorTable[t1.length];
		for (int i = 0; i < t2.length; i++) {
			t2[i] = new CollectorTable(tableNames[i]);
			for (int j = 0; j < t1[i].getColumns().size(); j++) {
				t2[i].addColumn((CollectorTable.Column) (t1[i].getColumns().get(j)));
			}
		}
		return t2;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.jac.CollectorV2#executeV2()
	 */
	public Message[] executeV2() {
		Message[] msgs = super.executeV2();
		for (int i = 0; i < msgs.length; i++) {
			// Names are matched by index, so message i must belong to table i.
			if (!msgs[i].getTable().equals("ERROR_LOG"))
				msgs[i].setTable(tableNames[i]);
		}
		return msgs;
	}

}
