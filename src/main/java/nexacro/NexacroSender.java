package nexacro;

import com.quadebex.common.util.ByteUtil;
import com.quadebex.common.util.StringUtil;

import java.io.OutputStream;

/**
 * DATA answer for a nexacro client (paramType=nexacro): the rows come from the client's own
 * datasets (dsinfos) instead of a database, written in the same records as ReportDataHandler
 * (80 table name, 1 row, 0 end of table).
 * <p>
 * dsinfos holds the datasets split by 0x1C; each dataset is four fields split by 0x1D (as
 * UbiViewer reads DATASETINFOS): id, column ids (split by 0x1F), column types (split by 0x1F,
 * unused here) and rows (split by 0x1E, values split by 0x1F, 0x03 = null).
 */
public class NexacroSender {
    /** Column delimiter of a row record, the viewer's default coldim */
    private static final String COLUMN_DELIMITER = "^t";

    /**
     * Writes one table per requested dataset.
     *
     * @param out        the (deflating) answer stream
     * @param dsinfos    the client's datasets
     * @param sqlIds     ids of the datasets the report reads
     * @param sqlColumns for each of them, the report's column ids split by ","
     */
    public void getDatum(OutputStream out, String dsinfos, String[] sqlIds, String[] sqlColumns) throws Exception {
        String[] datasets = (dsinfos == null ? "" : dsinfos).split("\u001c");
        for (int i = 0; i < sqlIds.length; i++) {
            String[] dataset = null;
            for (int d = 0; d < datasets.length; d++) {
                String[] fields = datasets[d].split("\u001d", -1);
                if (fields.length == 4 && fields[0].equals(sqlIds[i])) {
                    dataset = fields;
                }
            }
            byte[] name = sqlIds[i].getBytes("UTF-8");
            out.write(80);
            out.write(ByteUtil.intToBytes(name.length));
            out.write(name);
            if (dataset != null) {
                String[] ids = dataset[1].split("\u001f", -1);
                String[] wanted = sqlColumns[i].split(",", -1);
                String[] rows = dataset[3].split("\u001e");
                for (int r = 0; r < rows.length; r++) {
                    if (rows[r].length() == 0) {
                        continue;
                    }
                    String[] values = rows[r].split("\u001f", -1);
                    StringBuffer contents = new StringBuffer();
                    for (int c = 0; c < wanted.length; c++) {
                        String value = "";
                        for (int k = 0; k < ids.length && k < values.length; k++) {
                            if (ids[k].equals(wanted[c].trim()) && !values[k].equals("\u0003")) {
                                value = values[k];
                            }
                        }
                        contents.append(StringUtil.replace(value, "#", "\b\b")).append(COLUMN_DELIMITER);
                    }
                    byte[] data = contents.toString().getBytes("UTF-8");
                    out.write(1);
                    out.write(ByteUtil.intToBytes(data.length));
                    out.write(data);
                }
            }
            out.write(0);
        }
    }
}
