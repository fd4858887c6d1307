/*
 * Static tables for a printer command menu and a barcode type list. items and itemsEN hold 26
 * Chinese and English labels, and byteCommands holds 26 raw command sequences in the same order.
 * codebar and byteCodebar pair ten barcode type names with ten byte sequences by index.
 */
package com.welritor.extend.pos.zjiang;

public class Constant {
    public static final byte ALIGN_RIGHT = 0x2;
    public static final byte ALIGN_CENTER = 0x1;
    public static final byte ALIGN_LEFT = 0x11;


    /**
     * Chinese menu labels; itemsEN below gives the English label for the same position.
     */
    public static final String[] items = {"复位打印机", "打印并走纸", "标准ASCII字体", "压缩ASCII字体"
            , "取消倍高倍宽", "倍高倍宽", "取消加粗模式", "选择加粗模式", "取消倒置打印", "选择倒置打印", "取消黑白反显", "选择黑白反显", "取消顺时针旋转90°", "选择顺时针旋转90°"
            , "走纸到切刀位置并切纸", "蜂鸣指令", "标准钱箱指令", "实时弹钱箱指令", "进入字符模式", "进入中文模式", "打印自检页", "禁止按键", "取消禁止按键", "设置汉字字符下划线", "取消汉字字符下划线"
            , "进入十六进制模式"};

    public static final String[] itemsEN = {"Print Init", "Print and Paper", "Standard ASCII font", "Compressed ASCII font"
            , "Normal size", "Double high power wide", "Off emphasized mode", "Choose bold mode"
            , "Cancel inverted Print", "Invert selection Print", "Cancel black and white reverse display", "Choose black and white reverse display", "Cancel rotated clockwise 90 °", "Select the clockwise rotation of 90 °"
            , "Feed paper Cut", "Beep", "Standard CashBox", "Open CashBox", "Char Mode", "Chinese Mode", "Print SelfTest", "DisEnable Button", "Enable Button", "Set Underline"
            , "Cancel Underline", "Hex Mode"};

    /**
     * Each row is the full byte sequence for the label at the same index in items and itemsEN, as
     * the trailing comments on the first rows show. Rows run from one to six bytes; for example,
     * row 1 is the single byte 0x0a, labelled print and feed.
     */
    public static final byte[][] byteCommands = {
            {0x1b, 0x40, 0x0a},// 复位打印机
            {0x0a},// 打印并走纸
            {0x1b, 0x4d, 0x00},// 标准ASCII字体
            {0x1b, 0x4d, 0x01},// 压缩ASCII字体
            {0x1d, 0x21, 0x00},// 取消倍高倍宽
            {0x1d, 0x21, 0x11},// 倍高倍宽
            {0x1b, 0x45, 0x00},// 取消加粗模式
            {0x1b, 0x45, 0x01},// 选择加粗模式
            {0x1b, 0x7b, 0x00},// 取消倒置打印
            {0x1b, 0x7b, 0x01},// 选择倒置打印
            {0x1d, 0x42, 0x00},// 取消黑白反显
            {0x1d, 0x42, 0x01},// 选择黑白反显
            {0x1b, 0x56, 0x00},// 取消顺时针旋转90°
            {0x1b, 0x56, 0x01},// 选择顺时针旋转90°
            new byte[]{0x0a, 0x1d, 0X56, 0x42, 0X01, 0X0a},
            new byte[]{0x1b, 0x42, 0x03, 0x03},
            {0x1b, 0x70, 0x00, 0X50, 0X50},
            {0x10, 0x14, 0x00, 0x05, 0x05},
            {0x1C, 0x2E},
            {0x1C, 0x26},
            {0x1F, 0x11, 0x04},
            {0x1B, 0x63, 0x35, 0x01},
            {0x1B, 0x63, 0x35, 0x00},
            {0x1B, 0x2D, 0x02, 0x1C, 0x2D, 0x02},
            {0x1B, 0x2D, 0x00, 0x1C, 0x2D, 0x00},
            {0x1F, 0x11, 0x03}
    };

    /**
     * Ten barcode type names, matched by index with the rows of byteCodebar.
     */
    public static final String[] codebar = {
            "UPC_A", "UPC_E", "JAN13(EAN13)", "JAN8(EAN8)", "CODE39", "ITF", "CODABAR", "CODE93"
            , "CODE128", "QR Code",
    };
    /**
     * All ten rows hold the same two bytes, which equal the first two bytes of the reset row in
     * byteCommands, so every barcode type maps to the same sequence.
     */
    public static final byte[][] byteCodebar = {
            {0x1b, 0x40}, {0x1b, 0x40}, {0x1b, 0x40}, {0x1b, 0x40}, {0x1b, 0x40}, {0x1b, 0x40}, {0x1b, 0x40}, {0x1b, 0x40}, {0x1b, 0x40}, {0x1b, 0x40}
    };
}
