// Server replacement: drug monitor codes on the ERP application server (CloudPosFacade): finding a
// settled POS receipt by its serial number and uploading the monitor codes collected for it.
package com.welritor.stubserver;

import static com.welritor.stubserver.Tables.col;
import static com.welritor.stubserver.Tables.table;

import java.util.HashMap;

final class MonitorCodeOps {
    static void register(final StubServer s) {
        // The serial number or its last digits.
        s.add("CloudPosFacade.QueryPosSellOut", c -> {
            c.session("erp");
            return table("TABLE", s.query("select guid, bill_no billno, formatdatetime(created, 'yyyy-MM-dd') billdate,"
                    + " formatdatetime(created, 'HH:mm:ss') billtime from pos_sellout where bill_no like ? order by bill_no",
                    "%" + c.arg("INPUTINFO")), col("GUID", "String", null), col("BILLNO", "String", "流水号"),
                    col("BILLDATE", "String", "日期"), col("BILLTIME", "String", "时间"));
        });
        // MONITORCODES: codes each followed by ";". Answers the codes not taken, with the reason.
        s.add("CloudPosFacade.UploadMonitorCodes", c -> {
            c.session("erp");
            String billNo = c.arg("BILLNO");
            if (s.one("select bill_no from pos_sellout where bill_no = ?", billNo) == null) {
                throw new StubServer.Fault("单据" + billNo + "不存在");
            }
            HashMap<String, String> failed = new HashMap<>();
            for (String code : c.arg("MONITORCODES").split(";")) {
                if (code.isEmpty()) {
                    continue;
                }
                if (s.one("select code from monitor_code where code = ?", code) != null) {
                    failed.put(code, "已上传");
                } else {
                    s.update("insert into monitor_code values (?, ?, current_timestamp)", code, billNo);
                }
            }
            return failed;
        });
    }
}
