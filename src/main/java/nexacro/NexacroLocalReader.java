package nexacro;

import java.util.Hashtable;
import java.util.Vector;

import report.section.ReportContext;
import sort.ColumnDefinition;
import sort.DataTable;

/**
 * Reads the datasets a nexacro client hands in with the request ("LOCALDATASET:" + 0x1E, then the
 * datasets in the form NexacroSender reads: split by 0x1C, each one id, column ids, column types
 * and rows split by 0x1D, rows split by 0x1E, values by 0x1F, 0x03 for null). Each dataset the
 * report reads becomes its rows in the report's column order.
 */
public class NexacroLocalReader {

    public Hashtable getDatum(ReportContext context, Vector neededTables, String localData) {
        Hashtable tables = new Hashtable();
        String header = "LOCALDATASET:" + (char) 30;
        int start = localData.indexOf(header);
        String[] datasets = localData.substring(start < 0 ? 0 : start + header.length()).split("\u001c");
        for (int d = 0; d < datasets.length; d++) {
            String[] fields = datasets[d].split("\u001d", -1);
            DataTable table = fields.length == 4 ? context.getDataTable(fields[0]) : null;
            if (table == null || neededTables.indexOf(fields[0]) == -1) {
                continue;
            }
            String[] ids = fields[1].split("\u001f", -1);
            Vector columns = table.getColumns();
            Vector rows = new Vector();
            String[] lines = fields[3].split("\u001e");
            for (int r = 0; r < lines.length; r++) {
                if (lines[r].length() == 0) {
                    continue;
                }
                String[] values = lines[r].split("\u001f", -1);
                String[] row = new String[columns.size()];
                for (int c = 0; c < row.length; c++) {
                    String name = ((ColumnDefinition) columns.elementAt(c)).getName();
                    row[c] = "";
                    for (int k = 0; k < ids.length && k < values.length; k++) {
                        if (ids[k].equals(name) && !values[k].equals("\u0003")) {
                            row[c] = values[k];
                        }
                    }
                }
                rows.add(row);
            }
            tables.put(fields[0], (String[][]) rows.toArray(new String[rows.size()][]));
        }
        return tables;
    }
}
