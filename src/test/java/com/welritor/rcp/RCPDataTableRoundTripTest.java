/*
 * Sends an RCP table and then an argument map through NetAccesser.CreateRequest, writes the
 * request body into an okio Buffer, and decodes those bytes with Deserialzer. The table test gives
 * its rows different histories: untouched, edited, deleted and newly added. It then checks that
 * the table name, extended properties, columns, cell values and row states all come back. The
 * deleted row survives as well, reachable only through getAll.
 */
package com.welritor.rcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.HashMap;

import okio.Buffer;

/**
 * A table as the app sends it in an RCP request body (NetAccesser/Serialzer) and as the
 * decoder reads it back, the way a server reply is read.
 */
@RunWith(RobolectricTestRunner.class)
public class RCPDataTableRoundTripTest {

    @Test
    public void tableSurvivesTheWire() throws Exception {
        RCPDataTable table = new RCPDataTable("BILLDETAIL");
        table.putExtendedPropertity("HASNEXTPAGE", "1");
        HashMap<String, String> caption = new HashMap<String, String>();
        caption.put("CAPTION", "数量");
        // Columns are added in lower case but read and written below as GUID, QTY and so on, so
        // lookups by column name do not depend on case.
        table.AddColumn("guid", "String", new HashMap<String, String>());
        table.AddColumn("qty", "Decimal", caption);
        table.AddColumn("billdate", "datetime", new HashMap<String, String>());
        table.AddColumn("photo", "Byte[]", new HashMap<String, String>());
        Date date = new Date(1500000123456L);
        for (int i = 0; i < 3; i++) {
            // Rows are built with 2 as the second argument, and the untouched row reads back with
            // state 2.
            RCPDataRow row = new RCPDataRow(table, 2);
            row.putCell(0, "G" + i);
            row.putCell(1, "1" + i + ".50");
            row.putCell(2, date);
            row.putCell(3, new byte[]{(byte) 0xff, (byte) i, 0});
            table.addRow(row);
        }
        // Editing row 0 makes it come back with state 16.
        table.GetDataRow(0).setCellValue("QTY", "7");
        // Deleting row 2 keeps it in the table. Three live rows plus the deleted one make sizeAll
        // 4, while RowsCount is 3.
        table.DataRows.delete(2);
        // The new row reads back at index 2, where the deleted row used to be, with state 4. GUID
        // set to "" stays "", while QTY set to null and BILLDATE never set both read back as null.
        RCPDataRow added = table.newRow();
        added.setCellValue("GUID", "");
        added.setCellValue("QTY", null);

        Buffer body = new Buffer();
        NetAccesser.CreateRequest("http://localhost/Request.axd", "T", "BillFacade", "Save", table).body().writeTo(body);
        RCPDataTable read = (RCPDataTable) new Deserialzer(body.readByteArray()).Deserialse();

        assertEquals("BILLDETAIL", read.TableName);
        assertEquals("1", read.GetExtendedPropertity("HASNEXTPAGE"));
        assertEquals(table.ColumnNames, read.ColumnNames);
        assertEquals(table.DataTypes, read.DataTypes);
        assertEquals("数量", read.GetColExtendedPropertity("QTY", "CAPTION"));
        assertEquals(3, read.RowsCount());
        assertEquals(4, read.GetDataRows().sizeAll());

        assertEquals(16, read.GetDataRow(0).state);
        assertEquals("7", read.GetDataCell(0, "QTY"));
        assertEquals(date, read.GetDataCell(0, "BILLDATE"));
        // Row 0 was built with i = 0, so its bytes are 0xff, 0, 0.
        assertArrayEquals(new byte[]{(byte) 0xff, 0, 0}, (byte[]) read.GetDataCell(0, "PHOTO"));
        assertEquals(2, read.GetDataRow(1).state);
        // Row 1 was never edited, so it keeps "1" + 1 + ".50" = "11.50".
        assertEquals("11.50", read.GetDataCell(1, "QTY"));

        assertEquals(4, read.GetDataRow(2).state);
        assertEquals("", read.GetDataCell(2, "GUID"));
        assertNull(read.GetDataCell(2, "QTY"));
        assertNull(read.GetDataCell(2, "BILLDATE"));

        // The deleted row is left out of GetDataRow numbering. It sits at position 3 of getAll,
        // with state 8 and its values intact.
        RCPDataRow deleted = read.GetDataRows().getAll(3);
        assertEquals(8, deleted.state);
        assertEquals("G2", deleted.getCellValue("GUID"));
        assertEquals(date, deleted.getCellValue("BILLDATE"));
    }

    @Test
    public void bytesInAnArgumentMapSurviveTheWire() throws Exception {
        // Byte arrays must survive inside a plain argument map as they do in table cells.
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("PHOTO", new byte[]{1, 2, 3});
        args.put("NAME", "a.jpg");

        Buffer body = new Buffer();
        NetAccesser.CreateRequest("http://localhost/Request.axd", "T", "MemberFacade", "Save", args).body().writeTo(body);
        HashMap<?, ?> read = (HashMap<?, ?>) new Deserialzer(body.readByteArray()).Deserialse();

        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) read.get("PHOTO"));
        assertEquals("a.jpg", read.get("NAME"));
    }
}
