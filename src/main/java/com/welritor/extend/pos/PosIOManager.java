/*
 * Keeps one process-wide manager that sends receipt lines to either the LKL or the OBM printer.
 * Each print call copies TextLine and BarcodeLine entries, in list order, into that printer's
 * template factory and skips any other Line type. It then passes the factory's result and the
 * delegate to a printer object created on first use and kept for later prints, which onDestroy
 * releases.
 */
package com.welritor.extend.pos;

import android.content.Context;

import com.welritor.extend.pos.line.BarcodeLine;
import com.welritor.extend.pos.line.Line;
import com.welritor.extend.pos.line.TextLine;
import com.welritor.extend.pos.lklpos.LKLPos;
import com.welritor.extend.pos.lklpos.template.LKLTemplateFactory;
import com.welritor.extend.pos.obmpos.OBMPos;
import com.welritor.extend.pos.obmpos.template.OBMTemplateFactory;

import java.util.List;

public class PosIOManager {
    private static volatile PosIOManager instance = null;

    private LKLPos lklPos;
    private OBMPos obmPos;
    /**
     * Set by the first OBM print and never cleared, it lets onDestroy skip the OBM teardown when
     * that printer was never used.
     */
    private boolean obmUsed = false;


    public static PosIOManager getInstance() {
        // Double-checked locking: the volatile field is read once outside the lock and again
        // inside it, so only one instance is ever created.
        PosIOManager localInstance = instance;
        if (localInstance == null) {
            synchronized (PosIOManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new PosIOManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * The LKL printer and the OBM printer are both released and cleared so the next print obtains
     * a new one.
     */
    public void onDestroy(Context context) {
        if (lklPos != null) {
            lklPos.onDestroy(context);
            lklPos = null;
        }

        if (obmUsed) {
            if (obmPos != null) {
                obmPos.destroy();
                obmPos = null;
            }
        }
    }

    /***
     * 拉卡拉打印机打印
     */
    public void printForLKL(Context context,
                            List<Line> dataSource,
                            PrintDelegate delegate) {
        // The LKL printer is built from the context given on its first print; later contexts are
        // not used until onDestroy clears it.
        if (lklPos == null) {
            lklPos = new LKLPos(context);
        }
        LKLTemplateFactory factory = new LKLTemplateFactory();
        for (Line line : dataSource) {
            if (line instanceof TextLine) {
                factory.addTextLine((TextLine) line);
            } else if (line instanceof BarcodeLine) {
                factory.addBarcodeLine((BarcodeLine) line);
            }
        }
        lklPos.doPrint(factory.create(), delegate);
    }

    /***
     * OBM 打印机打印
     */
    public void printForOBM(Context context,
                            List<Line> dataSource,
                            PrintDelegate delegate) {
        obmUsed = true;
        OBMTemplateFactory factory = new OBMTemplateFactory();
        for (Line line : dataSource) {
            if (line instanceof TextLine) {
                factory.addTextLine((TextLine) line);
            } else if (line instanceof BarcodeLine) {
                factory.addBarcodeLine((BarcodeLine) line);
            }
        }
        if (obmPos == null) {
            obmPos = OBMPos.getPrintOBMPos();
        }

        obmPos.print(factory.create(), delegate);
    }
}
