package com.belrero.aldldroid.adx2;

import android.util.Log;

import androidx.core.app.k;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.adx.AdxData;
import com.belrero.aldldroid.adx.AdxMath;
import com.belrero.aldldroid.adx.AdxMathVar;
import com.belrero.aldldroid.adx.AdxMathVarType;
import com.belrero.aldldroid.adx.AdxValue;
import com.belrero.aldldroid.adx.BitMask;
import com.belrero.aldldroid.adx.BitOp;
import com.belrero.aldldroid.adx.DgEntry;
import com.belrero.aldldroid.adx.Dashboard;
import com.belrero.aldldroid.adx.Header;
import com.belrero.aldldroid.adx.HeaderDefaults;
import com.belrero.aldldroid.adx.Histogram;
import com.belrero.aldldroid.adx.Item;
import com.belrero.aldldroid.adx.ListenPacket;
import com.belrero.aldldroid.adx.ListenSilence;
import com.belrero.aldldroid.adx.ListView2;
import com.belrero.aldldroid.adx.LookupMode;
import com.belrero.aldldroid.adx.LookupTable;
import com.belrero.aldldroid.adx.LvEntry;
import com.belrero.aldldroid.adx.Macro;
import com.belrero.aldldroid.adx.MacroNode;
import com.belrero.aldldroid.adx.Monitor;
import com.belrero.aldldroid.adx.MonitorSeries;
import com.belrero.aldldroid.adx.SendCommand;
import com.belrero.aldldroid.adx.TableEntry;
import com.belrero.aldldroid.adx.TextValue;
import com.belrero.aldldroid.tunerprofile.TunerProFileEncryption;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AdxParser {
    private final String fileName;
    private final String key;
    private Document doc;
    private AdxData adxData;
    private boolean valid;
    private InputStream inputStream;

    public AdxParser(String fileName, String key) {
        this.fileName = fileName;
        this.key = key;
    }

    private boolean parseStream(InputStream is) {
        DocumentBuilderFactory dBF = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder dB = dBF.newDocumentBuilder();
            doc = dB.parse(new InputSource(new InputStreamReader(is, StandardCharsets.ISO_8859_1)));
            return true;
        } catch (ParserConfigurationException ex) {
            Log.e("AdxParser", String.format("Error happened while reading ADX (%s): ", fileName), ex);
        } catch (SAXException ex) {
            Log.e("AdxParser", String.format("Error happened while reading ADX (%s): ", fileName), ex);
            // A content error reaches load, which retries the file wrapped in a root element.
            throw new DOMException(DOMException.SYNTAX_ERR, ex.getMessage());
        } catch (IOException ex) {
            Log.e("AdxParser", String.format("Error happened while reading ADX (%s): ", fileName), ex);
        }
        return false;
    }

    private void readAttributes(Item i, Element e) {
        i.setId(e.getAttribute("id"));
        i.setIdHash(k.J(e.getAttribute("idhash")));
        i.setName(e.getAttribute("title"));
    }

    private void parseValues() {
        NodeList ns = doc.getElementsByTagName("ADXVALUE");

        for (int tmpL = 0; tmpL < ns.getLength(); tmpL++) {
            Node nItem;

            AdxValue val = new AdxValue();
            adxData.addValue(val);

            Element elm = (Element) ns.item(tmpL);
            readAttributes(val, elm);

            NodeList nChild = elm.getChildNodes();
            int nCLen = nChild.getLength();

            for (int idx = 0; idx < nCLen; idx++) {
                nItem = nChild.item(idx);
                switch (nItem.getNodeName().toLowerCase(Locale.ENGLISH)) {
                    case "parentcmdidhash":
                        val.setItemIdHash(k.J(nItem.getTextContent()));
                        break;
                    case "flags":
                        val.setFlags(k.B(nItem.getTextContent()));
                        break;
                    case "unittype":
                        val.setEntryIndex(k.G(nItem.getTextContent()));
                        break;
                    case "datatype":
                        val.setUnitIndex(k.G(nItem.getTextContent()));
                        break;
                    case "packetoffset":
                        val.setPacketOffset(k.I(nItem.getTextContent()));
                        break;
                    case "outputtype":
                        val.setOutputType(k.G(nItem.getTextContent()));
                        break;
                    case "digcount":
                        val.setDigCount(k.G(nItem.getTextContent()));
                        break;
                    case "sizeinbits":
                        val.setItemSize(k.G(nItem.getTextContent()));
                        break;
                    case "range":
                        val.setRangeLow(k.E(nItem.getAttributes().getNamedItem("low").getTextContent()));
                        val.setRangeHigh(k.E(nItem.getAttributes().getNamedItem("high").getTextContent()));
                        break;
                    case "alarms":
                        val.setAlarmsLow(k.E(nItem.getAttributes().getNamedItem("low").getTextContent()));
                        val.setAlarmsHigh(k.E(nItem.getAttributes().getNamedItem("high").getTextContent()));
                        break;
                    case "math":
                        AdxMath adxMath = new AdxMath();
                        val.setMath(adxMath);

                        Node itemIdHashNode = nItem.getAttributes().getNamedItem("lookupidhash");
                        if (itemIdHashNode != null) {
                            adxMath.setHashId(k.J(itemIdHashNode.getTextContent()));
                        }

                        // Equation var
                        NodeList nMath = nItem.getChildNodes();
                        for (int mathIdx = 0; mathIdx < nMath.getLength(); mathIdx++) {
                            Node mathNode = nMath.item(mathIdx);
                            if (mathNode.getNodeType() == Node.ELEMENT_NODE) {
                                String nName = mathNode.getNodeName().toLowerCase(Locale.ENGLISH);
                                AdxMathVar mathVar = new AdxMathVar();
                                adxMath.addVar(mathVar);

                                if (nName.equals("var")) {
                                    mathVar.setVarId(mathNode.getAttributes().getNamedItem("varID").getTextContent());
                                    mathVar.setType(AdxMathVarType.fromString(mathNode.getAttributes().getNamedItem("type").getTextContent()));
                                    Node linkIdHashNode = mathNode.getAttributes().getNamedItem("linkIDHash");
                                    if (linkIdHashNode != null) {
                                        mathVar.setLinkHashId(k.J(linkIdHashNode.getTextContent()));
                                    }
                                }
                            }
                        }
                        adxMath.setEquation(nItem.getAttributes().getNamedItem("equation").getTextContent());
                        break;
                }

            }
        }
    }

    public boolean isValid() {
        return valid;
    }

    public AdxData load(boolean loadHeaderOnly) {
        adxData = new AdxData();
        File f = new File(ALDLdroid.getAdxDirectory(), this.fileName);

        TunerProFileEncryption tpfe = new TunerProFileEncryption(f.getAbsolutePath());
        boolean success = false;
        valid = true;

        if (tpfe.isEncrypted()) {
            String underlyingKey = this.key;
            if (!tpfe.requiresPassword()) {
                underlyingKey = "";
            }

            byte[] buffer = TunerProFileEncryption.nativeDecrypt(tpfe.filePath, underlyingKey);

            if (tpfe.isPrintableText(buffer)) {
                inputStream = new ByteArrayInputStream(buffer);
                success = parseStream(inputStream);
            }
            else {
                valid = false;
            }
        }
        else {
            inputStream = null;

            try {
                inputStream = new FileInputStream(f);
                success = parseStream(inputStream);
            } catch (FileNotFoundException ex) {
                Log.e("AdxParser", String.format("Couldn't find ADX file (%s): ", fileName), ex);
            } catch (DOMException ex) {
                // Retry with the file content wrapped in a root element
                try {
                    inputStream = new FileInputStream(f);

                    List<InputStream> streams = Arrays.asList(
                            new ByteArrayInputStream("<ADXFORMAT version=\"0.80\">\n".getBytes()),
                            inputStream,
                            new ByteArrayInputStream("\n</ADXFORMAT>".getBytes())
                    );
                    InputStream is = new SequenceInputStream(Collections.enumeration(streams));
                    try {
                        success = parseStream(is);
                    } catch (DOMException ex1) {
                        Log.e("AdxParser", String.format("Error happened while reading ADX (%s): ", fileName), ex1);
                    }
                } catch (IOException e) {
                    Log.e("AdxParser", String.format("Error happened while reading ADX (%s): ", fileName), e);
                }
            }
        }

        if (!success) {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        Element eFormat = doc.getDocumentElement();
        if (eFormat != null) {
            adxData.setVersion(k.E(eFormat.getAttribute("version")));
        }

        NodeList nHead = doc.getElementsByTagName("ADXHEADER");

        // ADXHEADER
        if (nHead.getLength() > 0) {
            Header h = new Header();
            adxData.setHeader(h);
            Element elm = (Element) nHead.item(0);
            NodeList childNodes = elm.getChildNodes();
            int len = childNodes.getLength();
            for (int idx = 0; idx < len; idx++) {
                final Node nItem = childNodes.item(idx);
                switch (nItem.getNodeName().toLowerCase(Locale.ENGLISH)) {
                    case "guid":
                        h.setGuid(nItem.getTextContent());
                        break;
                    case "flags":
                        h.setFlags(k.I(nItem.getTextContent()));
                        break;
                    case "objectcount":
                        h.setObjectCount(k.G(nItem.getTextContent()));
                        break;
                    case "userversion":
                        h.setUserVersion(nItem.getTextContent());
                        break;
                    case "author":
                        h.setAuthor(nItem.getTextContent());
                        break;
                    case "desc":
                        h.setDesc(nItem.getTextContent());
                        break;
                    case "baud":
                        h.setBaud(k.G(nItem.getTextContent()));
                        break;
                    case "parity":
                        h.setParity(k.G(nItem.getTextContent()));
                        break;
                    case "stopbits":
                        h.setStopBits(k.G(nItem.getTextContent()));
                        break;
                    case "bytesize":
                        h.setByteSize(k.G(nItem.getTextContent()));
                        break;
                    case "defaults":
                        HeaderDefaults hd = new HeaderDefaults();
                        h.setDefaults(hd);
                        hd.setDataSizeBits(k.G(nItem.getAttributes().getNamedItem("datasizeinbits").getTextContent()));
                        hd.setSigDigits(k.G(nItem.getAttributes().getNamedItem("sigdigits").getTextContent()));
                        hd.setOutputType(k.G(nItem.getAttributes().getNamedItem("outputtype").getTextContent()));
                        hd.setSigned(k.G(nItem.getAttributes().getNamedItem("signed").getTextContent()));
                        hd.setLsbFirst(k.G(nItem.getAttributes().getNamedItem("lsbfirst").getTextContent()));
                        hd.setFloatValue(k.G(nItem.getAttributes().getNamedItem("float").getTextContent()));
                        break;
                    case "monitorcmd":
                        h.setMonitorCmd(nItem.getTextContent());
                        break;
                    case "disconnectcmd":
                        h.setDisconnectCmd(nItem.getTextContent());
                        break;
                    case "connectcmd":
                        h.setConnectCmd(nItem.getTextContent());
                        break;
                    case "dependsonplugin":
                        TextValue value = new TextValue();
                        h.addPlugin(value);

                        value.setValue(nItem.getAttributes().getNamedItem("guid").getTextContent());

                        String filename = nItem.getAttributes().getNamedItem("filename").getTextContent();
                        String description = nItem.getAttributes().getNamedItem("desc").getTextContent();
                        int minVersionMajor = k.G(nItem.getAttributes().getNamedItem("minvermajor").getTextContent());
                        int minVersionMinor = k.G(nItem.getAttributes().getNamedItem("minverminor").getTextContent());

                        break;
                }
            }
        }
        if (loadHeaderOnly) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return adxData;
        }

        // List Views
        NodeList nLvs = doc.getElementsByTagName("ADXLISTVIEW");
        int numLvs = nLvs.getLength();
        for (int lvItr = 0; lvItr < numLvs; lvItr++) {
            ListView2 listView = new ListView2();
            adxData.addListView(listView);

            Element elm = (Element) nLvs.item(lvItr);
            readAttributes(listView, elm);

            NodeList nChildList = elm.getChildNodes();

            for (int itemIdx = 0; itemIdx < nChildList.getLength(); itemIdx++) {
                Node iChild = nChildList.item(itemIdx);
                String nName = iChild.getNodeName().toLowerCase(Locale.ENGLISH);

                if (nName.equals("entrycount")) {
                    listView.setEntryCount(k.G(iChild.getTextContent()));
                } else if (nName.equals("adxlventry")) {
                    LvEntry entry = new LvEntry();
                    listView.addEntry(entry);

                    entry.setEntryType(k.G(iChild.getAttributes().getNamedItem("entrytype").getTextContent()));

                    Node itemIdHashNode = iChild.getAttributes().getNamedItem("itemidhash");
                    if (itemIdHashNode != null)
                        entry.setItemIdHash(k.J(itemIdHashNode.getTextContent()));

                    Node flagsNode = iChild.getAttributes().getNamedItem("flags");
                    if (flagsNode != null)
                        entry.setFlags(k.B(flagsNode.getTextContent()));

                    Node titleNode = iChild.getAttributes().getNamedItem("title");
                    if (titleNode != null)
                        entry.setTitle(titleNode.getTextContent());
                }
            }
        }

        // Histograms
        NodeList nH = doc.getElementsByTagName("ADXHISTOGRAM");
        int numHistograms = nH.getLength();
        for (int dItr = 0; dItr < numHistograms; dItr++) {
            Histogram histogram = new Histogram();
            adxData.addHistogram(histogram);

            Element elm = (Element) nH.item(dItr);
            readAttributes(histogram, elm);

            NodeList nChildList = elm.getChildNodes();

            for (int itemIdx = 0; itemIdx < nChildList.getLength(); itemIdx++) {
                Node iChild = nChildList.item(itemIdx);
                switch (iChild.getNodeName().toLowerCase(Locale.ENGLISH)) {
                    case "xidhash":
                        histogram.setXIdHash(k.J(iChild.getTextContent()));
                        break;
                    case "yidhash":
                        histogram.setYIdHash(k.J(iChild.getTextContent()));
                        break;
                    case "zidhash":
                        histogram.setZIdHash(k.J(iChild.getTextContent()));
                        break;
                    case "historysize":
                        histogram.setHistorySize(k.G(iChild.getTextContent()));
                        break;
                    case "rows":
                        histogram.setRows(k.G(iChild.getTextContent()));
                        break;
                    case "cols":
                        histogram.setCols(k.G(iChild.getTextContent()));
                        break;
                    case "ymin":
                        histogram.setYMin(k.E((iChild.getTextContent())));
                        break;
                    case "ymax":
                        histogram.setYMax(k.E((iChild.getTextContent())));
                        break;
                    case "xmin":
                        histogram.setXMin(k.E((iChild.getTextContent())));
                        break;
                    case "xmax":
                        histogram.setXMax(k.E((iChild.getTextContent())));
                        break;
                    case "rowval":
                        histogram.addRowVal(k.E((iChild.getAttributes().getNamedItem("val").getTextContent())));
                        break;
                    case "colval":
                        histogram.addColVal(k.E((iChild.getAttributes().getNamedItem("val").getTextContent())));
                        break;
                }
            }
        }

        // Dashboard
        NodeList nD = doc.getElementsByTagName("ADXDASHBOARD");
        int numDashboards = nD.getLength();
        for (int dItr = 0; dItr < numDashboards; dItr++) {
            Dashboard ds = new Dashboard();
            adxData.addDashboardItem(ds);

            Element elm = (Element) nD.item(dItr);
            readAttributes(ds, elm);

            NodeList nChildList = elm.getChildNodes();

            for (int itemIdx = 0; itemIdx < nChildList.getLength(); itemIdx++) {
                Node iChild = nChildList.item(itemIdx);
                switch (iChild.getNodeName().toLowerCase(Locale.ENGLISH)) {
                    case "bkgrndcolor":
                        ds.setBkgrndColor(k.I(iChild.getTextContent()));
                        break;
                    case "entrycount":
                        ds.setEntryCount(k.G(iChild.getTextContent()));
                        break;
                    case "adxdgentry":
                        DgEntry dgEntry = new DgEntry();
                        ds.addEntry(dgEntry);

                        dgEntry.setGaugeType(k.G(iChild.getAttributes().getNamedItem("gaugetype").getTextContent()));

                        Node idHashNode = iChild.getAttributes().getNamedItem("itemidhash");
                        if (idHashNode != null) {
                            dgEntry.setItemIdHash(k.J(idHashNode.getTextContent()));
                        }

                        dgEntry.setLeft(k.G(iChild.getAttributes().getNamedItem("left").getTextContent()));
                        dgEntry.setTop(k.G(iChild.getAttributes().getNamedItem("top").getTextContent()));
                        dgEntry.setRight(k.G(iChild.getAttributes().getNamedItem("right").getTextContent()));
                        dgEntry.setBottom(k.G(iChild.getAttributes().getNamedItem("bottom").getTextContent()));

                        Node arcMinNode = iChild.getAttributes().getNamedItem("arcmin");
                        if (arcMinNode != null) {
                            dgEntry.setArcMin(k.G(arcMinNode.getTextContent()));
                        }

                        Node arcMaxNode = iChild.getAttributes().getNamedItem("arcmax");
                        if (arcMaxNode != null) {
                            dgEntry.setArcMax(k.G(arcMaxNode.getTextContent()));
                        }

                        Node bkgndNode = iChild.getAttributes().getNamedItem("bkgndcolor");
                        if (bkgndNode != null) {
                            dgEntry.setBkgndColor(k.I(bkgndNode.getTextContent()));
                        }
                        break;
                }
            }
        }

        // Monitor
        NodeList nMon = doc.getElementsByTagName("ADXMONITOR");
        int numItems = nMon.getLength();
        for (int nItemIdx = 0; nItemIdx < numItems; nItemIdx++) {
            Monitor monitor = new Monitor();
            adxData.addMonitor(monitor);

            Element elm = (Element) nMon.item(nItemIdx);
            readAttributes(monitor, elm);

            NodeList nChildList = elm.getChildNodes();

            for (int idx = 0; idx < nChildList.getLength(); idx++) {
                final Node nItem = nChildList.item(idx);
                switch (nItem.getNodeName().toLowerCase(Locale.ENGLISH)) {
                    case "mainbkgcolor":
                        monitor.setMainBkgColor(k.I(nItem.getTextContent()));
                        break;
                    case "plotbkgcolor":
                        monitor.setPlotBkgColor(k.I(nItem.getTextContent()));
                        break;
                    case "plotoutlinecolor":
                        monitor.setPlotOutlineColor(k.I(nItem.getTextContent()));
                        break;
                    case "titlecolor":
                        monitor.setTitleColor(k.I(nItem.getTextContent()));
                        break;
                    case "timeaxiscolor":
                        monitor.setTimeAxisColor(k.I(nItem.getTextContent()));
                        break;
                    case "adxmonseries":
                        MonitorSeries ms = new MonitorSeries();
                        ms.setLineColor(k.I(nItem.getAttributes().getNamedItem("linecolor").getTextContent()));
                        ms.setAxisColor(k.I(nItem.getAttributes().getNamedItem("axiscolor").getTextContent()));
                        ms.setItemHashId(k.J(nItem.getAttributes().getNamedItem("itemidhash").getTextContent()));
                        monitor.addSeries(ms);
                        break;
                    case "entrycount":
                        monitor.setEntryCount(k.G(nItem.getTextContent()));
                        break;
                }
            }
        }

        // Send Commands
        NodeList nSend = doc.getElementsByTagName("ADXCSENDCOMMAND");
        int numSends = nSend.getLength();
        for (int sItr = 0; sItr < numSends; sItr++) {
            SendCommand sc = new SendCommand();
            adxData.addSendCommand(sc);

            Element elm = (Element) nSend.item(sItr);
            readAttributes(sc, elm);

            NodeList nChildList = elm.getChildNodes();

            for (int itemIdx = 0; itemIdx < nChildList.getLength(); itemIdx++) {
                Node iChild = nChildList.item(itemIdx);
                String nName = iChild.getNodeName().toLowerCase(Locale.ENGLISH);

                if (nName.equals("baud")) {
                    sc.setCommandId(k.G(iChild.getTextContent()));
                } else if (nName.equals("bytestring")) {
                    String cmd = iChild.getTextContent();
                    int size = k.I(iChild.getAttributes().getNamedItem("size").getTextContent());
                    sc.setByteStringSize(size);
                    sc.setCommandBytes(k.A(cmd));
                } else if (nName.equals("sndcmdchecksum")) {
                    sc.setChecksumType(k.G(iChild.getAttributes().getNamedItem("type").getTextContent()));
                }
            }
        }

        // Listen Packets
        NodeList nListenPackets = doc.getElementsByTagName("ADXCLISTENPACKET");
        int numPackets = nListenPackets.getLength();
        for (int sItr = 0; sItr < numPackets; sItr++) {
            ListenPacket lp = new ListenPacket();
            adxData.addListenPacket(lp);

            Element elm = (Element) nListenPackets.item(sItr);
            readAttributes(lp, elm);

            Node flagsNode = elm.getAttributes().getNamedItem("flags");
            if (flagsNode != null) {
                lp.setFlags(k.B(flagsNode.getTextContent()));
            }

            NodeList nChildList = elm.getChildNodes();

            for (int itemIdx = 0; itemIdx < nChildList.getLength(); itemIdx++) {
                Node iChild = nChildList.item(itemIdx);
                switch (iChild.getNodeName().toLowerCase(Locale.ENGLISH)) {
                    case "baud":
                        lp.setCommandId(k.G(iChild.getTextContent()));
                        break;
                    case "listentimeout":
                        lp.setListenTimeout(k.G(iChild.getTextContent()));
                        break;
                    case "packetbodylength":
                        lp.setPacketBodyLength(k.G(iChild.getTextContent()));
                        break;
                    case "packetoffsetinbody":
                        lp.setPacketOffsetInBody(k.G(iChild.getTextContent()));
                        break;
                    case "packetsize":
                        lp.setPacketSize(k.G(iChild.getTextContent()));
                        break;
                    case "headerstring":
                        lp.setHeaderBytes(k.A(iChild.getTextContent().trim()));
                        break;
                    case "footerstring":
                        lp.setFooterBytes(k.A(iChild.getTextContent().trim()));
                        break;
                }
            }
        }

        // Listen Silence
        NodeList nListenSilence = doc.getElementsByTagName("ADXCLISTENSILENCE");
        int numSilences = nListenSilence.getLength();
        for (int sItr = 0; sItr < numSilences; sItr++) {
            ListenSilence ls = new ListenSilence();
            adxData.addListenSilence(ls);

            Element elm = (Element) nListenSilence.item(sItr);
            readAttributes(ls, elm);

            NodeList nChildList = elm.getChildNodes();

            for (int itemIdx = 0; itemIdx < nChildList.getLength(); itemIdx++) {
                Node iChild = nChildList.item(itemIdx);
                String nName = iChild.getNodeName().toLowerCase(Locale.ENGLISH);
                switch (nName) {
                    case "baud":
                        ls.setCommandId(k.G(iChild.getTextContent()));
                        break;
                    case "desc":
                        ls.setDescription(iChild.getTextContent());
                        break;
                    case "silencelen":
                        ls.setSilenceLength(k.G(iChild.getTextContent()));
                        break;
                    case "totaltimeout":
                        ls.setTotalTimeout(k.G(iChild.getTextContent()));
                        break;
                }
            }
        }

        // Macros
        NodeList nMacros = doc.getElementsByTagName("ADXMACRO");
        if (nMacros.getLength() > 0) {
            int numMacros = nMacros.getLength();

            for (int macroIdx = 0; macroIdx < numMacros; macroIdx++) {
                Macro macro = new Macro();
                adxData.addMacro(macro);

                Element elm = (Element) nMacros.item(macroIdx);
                readAttributes(macro, elm);

                int repeatCount = k.G(elm.getAttribute("repeatcount"));
                macro.setRepeatCount(repeatCount);

                NodeList nChildList = elm.getChildNodes();

                for (int i = 0; i < nChildList.getLength(); i++) {
                    Node n = nChildList.item(i);
                    String nName = n.getNodeName().toLowerCase(Locale.ENGLISH);

                    if (nName.equals("node")) {
                        MacroNode macroNode = new MacroNode();
                        macro.addNode(macroNode);

                        if (n.getAttributes().getNamedItem("flags") != null) {
                            macroNode.setFlags(k.I(n.getAttributes().getNamedItem("flags").getTextContent()));
                        }
                        macroNode.setCommandId(n.getAttributes().getNamedItem("commandID").getTextContent());
                        macroNode.setRepeatCount(k.G(n.getAttributes().getNamedItem("repeatcount").getTextContent()));
                    }
                }
            }
        }

        // Lookup Tables
        NodeList nLT = doc.getElementsByTagName("ADXLOOKUPTABLE");
        int numLt = nLT.getLength();
        for (int ltItr = 0; ltItr < numLt; ltItr++) {
            LookupTable table = new LookupTable();
            adxData.addLookupTable(table);

            Element elm = (Element) nLT.item(ltItr);
            readAttributes(table, elm);

            NodeList nChildList = elm.getChildNodes();

            for (int itemIdx = 0; itemIdx < nChildList.getLength(); itemIdx++) {
                Node iChild = nChildList.item(itemIdx);
                switch (iChild.getNodeName().toLowerCase(Locale.ENGLISH)) {
                    case "desc":
                        table.setDesc(iChild.getTextContent());
                        break;
                    case "inputtype":
                        table.setInputType(k.G(iChild.getTextContent()));
                        break;
                    case "outputtype":
                        table.setOutputType(k.G(iChild.getTextContent()));
                        break;
                    case "lookupmode":
                        table.setLookupMode(LookupMode.fromCode(k.G(iChild.getTextContent())));
                        break;
                    case "entrycount":
                        table.setEntryCount(k.G(iChild.getTextContent()));
                        break;
                    case "tableentry":
                        TableEntry te = new TableEntry();
                        table.addEntry(te);

                        te.setInput(k.E(iChild.getAttributes().getNamedItem("input").getTextContent()));
                        te.setOutput(k.E(iChild.getAttributes().getNamedItem("output").getTextContent()));
                        break;
                }
            }
        }

        // Items <ADXVALUE>
        parseValues();

        // Bitmasks
        NodeList nBitMask = doc.getElementsByTagName("ADXBITMASK");
        int numMasks = nBitMask.getLength();
        for (int maskIdx = 0; maskIdx < numMasks; maskIdx++) {
            BitMask mask = new BitMask();
            adxData.addBitMask(mask);

            Element elm = (Element) nBitMask.item(maskIdx);
            readAttributes(mask, elm);

            NodeList nChildList = elm.getChildNodes();

            for (int itemIdx = 0; itemIdx < nChildList.getLength(); itemIdx++) {
                Node iChild = nChildList.item(itemIdx);
                switch (iChild.getNodeName().toLowerCase(Locale.ENGLISH)) {
                    case "parentcmdidhash":
                        mask.setItemIdHash(k.J(iChild.getTextContent()));
                        break;
                    case "flags":
                        mask.setFlags(k.I(iChild.getTextContent()));
                        break;
                    case "truestring":
                        mask.setTrueString(iChild.getTextContent());
                        break;
                    case "falsestring":
                        mask.setFalseString(iChild.getTextContent());
                        break;
                    case "alarmonset":
                        mask.setAlarmOnSetColor(k.I(iChild.getTextContent()));
                        break;
                    case "alarmonnotset":
                        mask.setAlarmOnNotSetColor(k.I(iChild.getTextContent()));
                        break;
                    case "packetoffset":
                        mask.setPacketOffset(k.J(iChild.getTextContent()));
                        break;
                    case "operand":
                        mask.setOperand(k.B(iChild.getTextContent()));
                        break;
                    case "bitop":
                        mask.setBitOp(BitOp.valueOf(iChild.getTextContent()));
                        break;
                    case "result":
                        mask.setResult(k.B(iChild.getTextContent()));
                        break;
                }
            }
        }

        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return adxData;
    }
}
