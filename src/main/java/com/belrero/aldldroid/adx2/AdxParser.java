/*
 * Reads an ADX definition file from the ADX directory and turns it into an AdxData model. load
 * first picks a source. An encrypted file is decrypted in memory and must pass a printable-text
 * check. A plain file is read from disk, and if it is not well-formed XML it is read again wrapped
 * in an injected ADXFORMAT root. parseStream builds the DOM document that load and parseValues
 * then walk section by section, header first, adding one model object per matching element in
 * document order. The doc, adxData, valid and inputStream fields carry state between these calls,
 * and each call to load replaces them.
 */
package com.belrero.aldldroid.adx2;

import android.util.Log;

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
import com.belrero.aldldroid.adx.ListView;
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
import com.belrero.aldldroid.color.Utils;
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

/**
 * One instance is bound to one file name and key, and every call to load rebuilds the document,
 * model and validity flag for that file.
 */
public class AdxParser {
    /**
     * Resolved against ALDLdroid.getAdxDirectory() when loading, and included in every log message
     * so failures name the file.
     */
    private final String fileName;
    /**
     * Passed to the native decryption only when the encrypted file reports that it needs a
     * password; otherwise it is ignored.
     */
    private final String key;
    /**
     * Set only by a successful parseStream and read by load and parseValues, so neither may walk
     * it before a parse in the same load has succeeded.
     */
    private Document doc;
    /**
     * Created fresh at the start of every load, so sections from an earlier load never leak into
     * the next result.
     */
    private AdxData adxData;
    /**
     * Goes false only when decrypted bytes fail the printable-text check. A null from load while
     * this is still true therefore points to a missing file or bad XML, not to that check.
     */
    private boolean valid;
    /**
     * The stream opened for the current source, kept so that it can be closed on failure, after a
     * header-only load, or at the end of a full load.
     */
    private InputStream inputStream;

    /**
     * Only stores the inputs; no file is opened until load runs.
     */
    public AdxParser(String fileName, String key) {
        this.fileName = fileName;
        this.key = key;
    }

    /**
     * Parses the stream into doc and returns true on success. Configuration and I/O errors are
     * logged and yield false. A SAXException, meaning malformed content, is logged and then
     * rethrown as a DOMException with SYNTAX_ERR, so the caller decides whether to retry.
     */
    private boolean parseStream(InputStream is) {
        DocumentBuilderFactory dBF = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder dB = dBF.newDocumentBuilder();
            // An ISO-8859-1 reader maps every byte to exactly one character, so any byte sequence
            // decodes. Because a character stream is supplied, the parser uses it rather than an
            // encoding named in the XML declaration.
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

    /**
     * Copies the id, idhash and title attributes that every item kind carries. DOM getAttribute
     * does not return null for an absent attribute, so a missing one does not throw here.
     */
    private void readAttributes(Item i, Element e) {
        i.setId(e.getAttribute("id"));
        i.setIdHash(Utils.parseLong(e.getAttribute("idhash")));
        i.setName(e.getAttribute("title"));
    }

    /**
     * Creates one AdxValue per ADXVALUE element anywhere in doc, in document order, and adds it to
     * adxData before filling it. The ADXVALUE tag must match exactly. Child element names are
     * lowercased before matching, so their case does not matter. Whitespace text nodes and unknown
     * children fall through the switch unchanged.
     */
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
                        val.setItemIdHash(Utils.parseLong(nItem.getTextContent()));
                        break;
                    case "flags":
                        val.setFlags(Utils.parseByte(nItem.getTextContent()));
                        break;
                    case "unittype":
                        val.setEntryIndex(Utils.parseInt(nItem.getTextContent()));
                        break;
                    case "datatype":
                        val.setUnitIndex(Utils.parseInt(nItem.getTextContent()));
                        break;
                    case "packetoffset":
                        val.setPacketOffset(Utils.parseInt(nItem.getTextContent()));
                        break;
                    case "outputtype":
                        val.setOutputType(Utils.parseInt(nItem.getTextContent()));
                        break;
                    case "digcount":
                        val.setDigCount(Utils.parseInt(nItem.getTextContent()));
                        break;
                    case "sizeinbits":
                        val.setItemSize(Utils.parseInt(nItem.getTextContent()));
                        break;
                    case "range":
                        // Both low and high attributes are required. getNamedItem returns null for
                        // a missing attribute, and calling getTextContent on that null throws
                        // NullPointerException out of load. The alarms case below follows the same
                        // rule.
                        val.setRangeLow(Utils.parseFloat(nItem.getAttributes().getNamedItem("low").getTextContent()));
                        val.setRangeHigh(Utils.parseFloat(nItem.getAttributes().getNamedItem("high").getTextContent()));
                        break;
                    case "alarms":
                        val.setAlarmsLow(Utils.parseFloat(nItem.getAttributes().getNamedItem("low").getTextContent()));
                        val.setAlarmsHigh(Utils.parseFloat(nItem.getAttributes().getNamedItem("high").getTextContent()));
                        break;
                    case "math":
                        AdxMath adxMath = new AdxMath();
                        val.setMath(adxMath);

                        // lookupidhash is optional; when it is absent the math keeps whatever hash
                        // AdxMath starts with.
                        Node itemIdHashNode = nItem.getAttributes().getNamedItem("lookupidhash");
                        if (itemIdHashNode != null) {
                            adxMath.setHashId(Utils.parseLong(itemIdHashNode.getTextContent()));
                        }

                        // Equation var
                        NodeList nMath = nItem.getChildNodes();
                        // Only element children count; the node-type check skips the whitespace
                        // text between them.
                        for (int mathIdx = 0; mathIdx < nMath.getLength(); mathIdx++) {
                            Node mathNode = nMath.item(mathIdx);
                            if (mathNode.getNodeType() == Node.ELEMENT_NODE) {
                                String nName = mathNode.getNodeName().toLowerCase(Locale.ENGLISH);
                                // Every element child appends a var, in order and whatever its
                                // name. Only children named var get their varID and type, both
                                // required, and the optional linkIDHash. Attribute names are
                                // looked up exactly as written, unlike the lowercased element
                                // names.
                                AdxMathVar mathVar = new AdxMathVar();
                                adxMath.addVar(mathVar);

                                if (nName.equals("var")) {
                                    mathVar.setVarId(mathNode.getAttributes().getNamedItem("varID").getTextContent());
                                    mathVar.setType(AdxMathVarType.fromString(mathNode.getAttributes().getNamedItem("type").getTextContent()));
                                    Node linkIdHashNode = mathNode.getAttributes().getNamedItem("linkIDHash");
                                    if (linkIdHashNode != null) {
                                        mathVar.setLinkHashId(Utils.parseLong(linkIdHashNode.getTextContent()));
                                    }
                                }
                            }
                        }
                        // The equation attribute is read only after all vars have been appended,
                        // and it is required: without it, load throws after the vars are already
                        // attached.
                        adxMath.setEquation(nItem.getAttributes().getNamedItem("equation").getTextContent());
                        break;
                }

            }
        }
    }

    /**
     * Reports the outcome of the decryption check from the last load. The field starts false and
     * is set true at the start of every load, so it only means something after load has been
     * called.
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Returns the filled model, or null when the source cannot be opened, decrypted into printable
     * text, or parsed. After the root version and the first ADXHEADER, loadHeaderOnly stops early.
     * Otherwise each remaining section is found anywhere in the document by its exact upper-case
     * tag and read in a fixed order: list views, histograms, dashboards, monitors, send commands,
     * listen packets, silences, macros, lookup tables, values and bitmasks.
     */
    public AdxData load(boolean loadHeaderOnly) {
        adxData = new AdxData();
        File f = new File(ALDLdroid.getAdxDirectory(), this.fileName);

        TunerProFileEncryption tpfe = new TunerProFileEncryption(f.getAbsolutePath());
        boolean success = false;
        // Reset here so that a failed check from an earlier load does not carry over into this
        // one.
        valid = true;

        if (tpfe.isEncrypted()) {
            String underlyingKey = this.key;
            // A file that needs no password is decrypted with an empty key, whatever key the
            // parser holds.
            if (!tpfe.requiresPassword()) {
                underlyingKey = "";
            }

            byte[] buffer = TunerProFileEncryption.nativeDecrypt(tpfe.filePath, underlyingKey);

            // Decrypted bytes that fail the printable-text check are never parsed. valid goes
            // false, success stays false, and load returns null after closing nothing, because no
            // stream was opened.
            if (tpfe.isPrintableText(buffer)) {
                inputStream = new ByteArrayInputStream(buffer);
                success = parseStream(inputStream);
            }
            else {
                valid = false;
            }
        }
        else {
            // Cleared so the failure cleanup below cannot close a stream left over from an earlier
            // load.
            inputStream = null;

            try {
                inputStream = new FileInputStream(f);
                success = parseStream(inputStream);
            } catch (FileNotFoundException ex) {
                Log.e("AdxParser", String.format("Couldn't find ADX file (%s): ", fileName), ex);
            } catch (DOMException ex) {
                // Retry with the file content wrapped in a root element
                try {
                    // The file is opened a second time because the first parse has already read
                    // from the first stream.
                    inputStream = new FileInputStream(f);

                    // The file bytes are placed between an opening ADXFORMAT tag with version 0.80
                    // and its closing tag. Content with several top-level elements then gains a
                    // single root, and the version read from the root further down becomes 0.80.
                    List<InputStream> streams = Arrays.asList(
                            new ByteArrayInputStream("<ADXFORMAT version=\"0.80\">\n".getBytes()),
                            inputStream,
                            new ByteArrayInputStream("\n</ADXFORMAT>".getBytes())
                    );
                    // SequenceInputStream reads the three parts one after another as a single
                    // stream, so the parser sees one document.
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

        // The failure path closes whichever stream was opened (none, a byte-array stream or the
        // file stream) and returns null; adxData is discarded by the next load.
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

        // The version comes from the root element's version attribute, for example 0.80 after a
        // wrapped retry.
        Element eFormat = doc.getDocumentElement();
        if (eFormat != null) {
            adxData.setVersion(Utils.parseFloat(eFormat.getAttribute("version")));
        }

        // Only the first ADXHEADER element is read and any others are ignored. Without one,
        // adxData gets no header at all.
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
                // getTextContent on an element joins all of its descendant text, so string fields
                // such as guid or desc keep any whitespace written inside the element.
                switch (nItem.getNodeName().toLowerCase(Locale.ENGLISH)) {
                    case "guid":
                        h.setGuid(nItem.getTextContent());
                        break;
                    case "flags":
                        h.setFlags(Utils.parseInt(nItem.getTextContent()));
                        break;
                    case "objectcount":
                        h.setObjectCount(Utils.parseInt(nItem.getTextContent()));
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
                        h.setBaud(Utils.parseInt(nItem.getTextContent()));
                        break;
                    case "parity":
                        h.setParity(Utils.parseInt(nItem.getTextContent()));
                        break;
                    case "stopbits":
                        h.setStopBits(Utils.parseInt(nItem.getTextContent()));
                        break;
                    case "bytesize":
                        h.setByteSize(Utils.parseInt(nItem.getTextContent()));
                        break;
                    // defaults stores its six settings as attributes on the element, not as
                    // children, and all six must be present.
                    case "defaults":
                        HeaderDefaults hd = new HeaderDefaults();
                        h.setDefaults(hd);
                        hd.setDataSizeBits(Utils.parseInt(nItem.getAttributes().getNamedItem("datasizeinbits").getTextContent()));
                        hd.setSigDigits(Utils.parseInt(nItem.getAttributes().getNamedItem("sigdigits").getTextContent()));
                        hd.setOutputType(Utils.parseInt(nItem.getAttributes().getNamedItem("outputtype").getTextContent()));
                        hd.setSigned(Utils.parseInt(nItem.getAttributes().getNamedItem("signed").getTextContent()));
                        hd.setLsbFirst(Utils.parseInt(nItem.getAttributes().getNamedItem("lsbfirst").getTextContent()));
                        hd.setFloatValue(Utils.parseInt(nItem.getAttributes().getNamedItem("float").getTextContent()));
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
                    // Each dependsonplugin element appends a TextValue holding its guid to the
                    // header's plugin list. The guid, filename, desc, minvermajor and minverminor
                    // attributes are all looked up, so each must exist or the lookup throws.
                    case "dependsonplugin":
                        TextValue value = new TextValue();
                        h.addPlugin(value);

                        value.setValue(nItem.getAttributes().getNamedItem("guid").getTextContent());

                        String filename = nItem.getAttributes().getNamedItem("filename").getTextContent();
                        String description = nItem.getAttributes().getNamedItem("desc").getTextContent();
                        int minVersionMajor = Utils.parseInt(nItem.getAttributes().getNamedItem("minvermajor").getTextContent());
                        int minVersionMinor = Utils.parseInt(nItem.getAttributes().getNamedItem("minverminor").getTextContent());

                        break;
                }
            }
        }
        // A header-only load closes the stream and returns here with just the version and header
        // filled; no other section is read.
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
        // In list views, each adxlventry needs an entrytype attribute. itemidhash, flags and title
        // are optional and left unset when absent.
        int numLvs = nLvs.getLength();
        for (int lvItr = 0; lvItr < numLvs; lvItr++) {
            ListView listView = new ListView();
            adxData.addListView(listView);

            Element elm = (Element) nLvs.item(lvItr);
            readAttributes(listView, elm);

            NodeList nChildList = elm.getChildNodes();

            for (int itemIdx = 0; itemIdx < nChildList.getLength(); itemIdx++) {
                Node iChild = nChildList.item(itemIdx);
                String nName = iChild.getNodeName().toLowerCase(Locale.ENGLISH);

                if (nName.equals("entrycount")) {
                    // entrycount is stored as written and is not checked against the number of
                    // adxlventry children actually added.
                    listView.setEntryCount(Utils.parseInt(iChild.getTextContent()));
                } else if (nName.equals("adxlventry")) {
                    LvEntry entry = new LvEntry();
                    listView.addEntry(entry);

                    entry.setEntryType(Utils.parseInt(iChild.getAttributes().getNamedItem("entrytype").getTextContent()));

                    Node itemIdHashNode = iChild.getAttributes().getNamedItem("itemidhash");
                    if (itemIdHashNode != null)
                        entry.setItemIdHash(Utils.parseLong(itemIdHashNode.getTextContent()));

                    Node flagsNode = iChild.getAttributes().getNamedItem("flags");
                    if (flagsNode != null)
                        entry.setFlags(Utils.parseByte(flagsNode.getTextContent()));

                    Node titleNode = iChild.getAttributes().getNamedItem("title");
                    if (titleNode != null)
                        entry.setTitle(titleNode.getTextContent());
                }
            }
        }

        // Histograms
        NodeList nH = doc.getElementsByTagName("ADXHISTOGRAM");
        // Histograms: the scalar children overwrite earlier values if they repeat, while each
        // rowval and colval appends its required val attribute in document order.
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
                        histogram.setXIdHash(Utils.parseLong(iChild.getTextContent()));
                        break;
                    case "yidhash":
                        histogram.setYIdHash(Utils.parseLong(iChild.getTextContent()));
                        break;
                    case "zidhash":
                        histogram.setZIdHash(Utils.parseLong(iChild.getTextContent()));
                        break;
                    case "historysize":
                        histogram.setHistorySize(Utils.parseInt(iChild.getTextContent()));
                        break;
                    case "rows":
                        histogram.setRows(Utils.parseInt(iChild.getTextContent()));
                        break;
                    case "cols":
                        histogram.setCols(Utils.parseInt(iChild.getTextContent()));
                        break;
                    case "ymin":
                        histogram.setYMin(Utils.parseFloat((iChild.getTextContent())));
                        break;
                    case "ymax":
                        histogram.setYMax(Utils.parseFloat((iChild.getTextContent())));
                        break;
                    case "xmin":
                        histogram.setXMin(Utils.parseFloat((iChild.getTextContent())));
                        break;
                    case "xmax":
                        histogram.setXMax(Utils.parseFloat((iChild.getTextContent())));
                        break;
                    case "rowval":
                        histogram.addRowVal(Utils.parseFloat((iChild.getAttributes().getNamedItem("val").getTextContent())));
                        break;
                    case "colval":
                        histogram.addColVal(Utils.parseFloat((iChild.getAttributes().getNamedItem("val").getTextContent())));
                        break;
                }
            }
        }

        // Dashboard
        NodeList nD = doc.getElementsByTagName("ADXDASHBOARD");
        // For a dashboard, the gaugetype, left, top, right and bottom attributes of each
        // adxdgentry are required. itemidhash, arcmin, arcmax and bkgndcolor are optional.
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
                        ds.setBkgrndColor(Utils.parseInt(iChild.getTextContent()));
                        break;
                    case "entrycount":
                        ds.setEntryCount(Utils.parseInt(iChild.getTextContent()));
                        break;
                    case "adxdgentry":
                        DgEntry dgEntry = new DgEntry();
                        // The entry is attached to the dashboard before its attributes are read,
                        // so its list order follows document order.
                        ds.addEntry(dgEntry);

                        dgEntry.setGaugeType(Utils.parseInt(iChild.getAttributes().getNamedItem("gaugetype").getTextContent()));

                        Node idHashNode = iChild.getAttributes().getNamedItem("itemidhash");
                        if (idHashNode != null) {
                            dgEntry.setItemIdHash(Utils.parseLong(idHashNode.getTextContent()));
                        }

                        dgEntry.setLeft(Utils.parseInt(iChild.getAttributes().getNamedItem("left").getTextContent()));
                        dgEntry.setTop(Utils.parseInt(iChild.getAttributes().getNamedItem("top").getTextContent()));
                        dgEntry.setRight(Utils.parseInt(iChild.getAttributes().getNamedItem("right").getTextContent()));
                        dgEntry.setBottom(Utils.parseInt(iChild.getAttributes().getNamedItem("bottom").getTextContent()));

                        Node arcMinNode = iChild.getAttributes().getNamedItem("arcmin");
                        if (arcMinNode != null) {
                            dgEntry.setArcMin(Utils.parseInt(arcMinNode.getTextContent()));
                        }

                        Node arcMaxNode = iChild.getAttributes().getNamedItem("arcmax");
                        if (arcMaxNode != null) {
                            dgEntry.setArcMax(Utils.parseInt(arcMaxNode.getTextContent()));
                        }

                        Node bkgndNode = iChild.getAttributes().getNamedItem("bkgndcolor");
                        if (bkgndNode != null) {
                            dgEntry.setBkgndColor(Utils.parseInt(bkgndNode.getTextContent()));
                        }
                        break;
                }
            }
        }

        // Monitor
        NodeList nMon = doc.getElementsByTagName("ADXMONITOR");
        // Monitors take their colours from child elements and append one series per adxmonseries
        // child.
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
                        monitor.setMainBkgColor(Utils.parseInt(nItem.getTextContent()));
                        break;
                    case "plotbkgcolor":
                        monitor.setPlotBkgColor(Utils.parseInt(nItem.getTextContent()));
                        break;
                    case "plotoutlinecolor":
                        monitor.setPlotOutlineColor(Utils.parseInt(nItem.getTextContent()));
                        break;
                    case "titlecolor":
                        monitor.setTitleColor(Utils.parseInt(nItem.getTextContent()));
                        break;
                    case "timeaxiscolor":
                        monitor.setTimeAxisColor(Utils.parseInt(nItem.getTextContent()));
                        break;
                    case "adxmonseries":
                        // A series needs linecolor, axiscolor and itemidhash, and it is attached
                        // to the monitor only after all three are read.
                        MonitorSeries ms = new MonitorSeries();
                        ms.setLineColor(Utils.parseInt(nItem.getAttributes().getNamedItem("linecolor").getTextContent()));
                        ms.setAxisColor(Utils.parseInt(nItem.getAttributes().getNamedItem("axiscolor").getTextContent()));
                        ms.setItemHashId(Utils.parseLong(nItem.getAttributes().getNamedItem("itemidhash").getTextContent()));
                        monitor.addSeries(ms);
                        break;
                    case "entrycount":
                        monitor.setEntryCount(Utils.parseInt(nItem.getTextContent()));
                        break;
                }
            }
        }

        // Send Commands
        NodeList nSend = doc.getElementsByTagName("ADXCSENDCOMMAND");
        // Send commands are found only under the exact tag ADXCSENDCOMMAND. A bytestring child
        // supplies both the command bytes and a separate size.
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
                    sc.setCommandId(Utils.parseInt(iChild.getTextContent()));
                } else if (nName.equals("bytestring")) {
                    String cmd = iChild.getTextContent();
                    // The size attribute is stored as written alongside the bytes parsed from the
                    // element text; the two are not compared here.
                    int size = Utils.parseInt(iChild.getAttributes().getNamedItem("size").getTextContent());
                    sc.setByteStringSize(size);
                    sc.setCommandBytes(Utils.parseBytes(cmd));
                } else if (nName.equals("sndcmdchecksum")) {
                    // sndcmdchecksum contributes only its required type attribute; its text
                    // content is not read.
                    sc.setChecksumType(Utils.parseInt(iChild.getAttributes().getNamedItem("type").getTextContent()));
                }
            }
        }

        // Listen Packets
        NodeList nListenPackets = doc.getElementsByTagName("ADXCLISTENPACKET");
        // Listen packets are found under the exact tag ADXCLISTENPACKET and filled from both
        // attributes and child elements.
        int numPackets = nListenPackets.getLength();
        for (int sItr = 0; sItr < numPackets; sItr++) {
            ListenPacket lp = new ListenPacket();
            adxData.addListenPacket(lp);

            Element elm = (Element) nListenPackets.item(sItr);
            readAttributes(lp, elm);

            // flags here is an optional attribute on the ADXCLISTENPACKET element itself, not a
            // child element as in ADXVALUE and ADXBITMASK.
            Node flagsNode = elm.getAttributes().getNamedItem("flags");
            if (flagsNode != null) {
                lp.setFlags(Utils.parseByte(flagsNode.getTextContent()));
            }

            NodeList nChildList = elm.getChildNodes();

            for (int itemIdx = 0; itemIdx < nChildList.getLength(); itemIdx++) {
                Node iChild = nChildList.item(itemIdx);
                switch (iChild.getNodeName().toLowerCase(Locale.ENGLISH)) {
                    case "baud":
                        lp.setCommandId(Utils.parseInt(iChild.getTextContent()));
                        break;
                    case "listentimeout":
                        lp.setListenTimeout(Utils.parseInt(iChild.getTextContent()));
                        break;
                    case "packetbodylength":
                        lp.setPacketBodyLength(Utils.parseInt(iChild.getTextContent()));
                        break;
                    case "packetoffsetinbody":
                        lp.setPacketOffsetInBody(Utils.parseInt(iChild.getTextContent()));
                        break;
                    case "packetsize":
                        lp.setPacketSize(Utils.parseInt(iChild.getTextContent()));
                        break;
                    case "headerstring":
                        // Header and footer text is trimmed first, so line breaks and indentation
                        // around the byte string never reach Utils.parseBytes. The send-command
                        // bytestring above is passed without trimming.
                        lp.setHeaderBytes(Utils.parseBytes(iChild.getTextContent().trim()));
                        break;
                    case "footerstring":
                        lp.setFooterBytes(Utils.parseBytes(iChild.getTextContent().trim()));
                        break;
                }
            }
        }

        // Listen Silence
        NodeList nListenSilence = doc.getElementsByTagName("ADXCLISTENSILENCE");
        // Listen silences are found under the exact tag ADXCLISTENSILENCE, and each one carries a
        // description as well as its timing values.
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
                        ls.setCommandId(Utils.parseInt(iChild.getTextContent()));
                        break;
                    case "desc":
                        ls.setDescription(iChild.getTextContent());
                        break;
                    case "silencelen":
                        ls.setSilenceLength(Utils.parseInt(iChild.getTextContent()));
                        break;
                    case "totaltimeout":
                        ls.setTotalTimeout(Utils.parseInt(iChild.getTextContent()));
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

                // A macro's own repeatcount is read with getAttribute, so a missing one does not
                // throw here. On each node child, commandID and repeatcount are required and flags
                // is optional.
                int repeatCount = Utils.parseInt(elm.getAttribute("repeatcount"));
                macro.setRepeatCount(repeatCount);

                NodeList nChildList = elm.getChildNodes();

                // Only children named node become macro nodes, appended in document order;
                // whitespace text and other children are skipped.
                for (int i = 0; i < nChildList.getLength(); i++) {
                    Node n = nChildList.item(i);
                    String nName = n.getNodeName().toLowerCase(Locale.ENGLISH);

                    if (nName.equals("node")) {
                        MacroNode macroNode = new MacroNode();
                        macro.addNode(macroNode);

                        if (n.getAttributes().getNamedItem("flags") != null) {
                            macroNode.setFlags(Utils.parseInt(n.getAttributes().getNamedItem("flags").getTextContent()));
                        }
                        macroNode.setCommandId(n.getAttributes().getNamedItem("commandID").getTextContent());
                        macroNode.setRepeatCount(Utils.parseInt(n.getAttributes().getNamedItem("repeatcount").getTextContent()));
                    }
                }
            }
        }

        // Lookup Tables
        NodeList nLT = doc.getElementsByTagName("ADXLOOKUPTABLE");
        // Lookup tables: scalar children overwrite on repeat, and each tableentry appends an
        // input/output pair in document order.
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
                        table.setInputType(Utils.parseInt(iChild.getTextContent()));
                        break;
                    case "outputtype":
                        table.setOutputType(Utils.parseInt(iChild.getTextContent()));
                        break;
                    case "lookupmode":
                        // The lookupmode text is parsed as an integer code and then converted to a
                        // mode through LookupMode.fromCode.
                        table.setLookupMode(LookupMode.fromCode(Utils.parseInt(iChild.getTextContent())));
                        break;
                    case "entrycount":
                        table.setEntryCount(Utils.parseInt(iChild.getTextContent()));
                        break;
                    case "tableentry":
                        TableEntry te = new TableEntry();
                        table.addEntry(te);

                        // Both input and output attributes are required on every tableentry.
                        te.setInput(Utils.parseFloat(iChild.getAttributes().getNamedItem("input").getTextContent()));
                        te.setOutput(Utils.parseFloat(iChild.getAttributes().getNamedItem("output").getTextContent()));
                        break;
                }
            }
        }

        // Items <ADXVALUE>
        parseValues();

        // Bitmasks
        NodeList nBitMask = doc.getElementsByTagName("ADXBITMASK");
        // parseValues has just filled the values from the same doc and adxData. Bitmasks are read
        // next, with children that mirror several ADXVALUE fields.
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
                        mask.setItemIdHash(Utils.parseLong(iChild.getTextContent()));
                        break;
                    case "flags":
                        mask.setFlags(Utils.parseInt(iChild.getTextContent()));
                        break;
                    case "truestring":
                        mask.setTrueString(iChild.getTextContent());
                        break;
                    case "falsestring":
                        mask.setFalseString(iChild.getTextContent());
                        break;
                    case "alarmonset":
                        mask.setAlarmOnSetColor(Utils.parseInt(iChild.getTextContent()));
                        break;
                    case "alarmonnotset":
                        mask.setAlarmOnNotSetColor(Utils.parseInt(iChild.getTextContent()));
                        break;
                    case "packetoffset":
                        // Here packetoffset is parsed as a long, whereas ADXVALUE parses its own
                        // packetoffset as an int.
                        mask.setPacketOffset(Utils.parseLong(iChild.getTextContent()));
                        break;
                    case "operand":
                        mask.setOperand(Utils.parseByte(iChild.getTextContent()));
                        break;
                    case "bitop":
                        // Enum valueOf needs the text to equal a constant name exactly, case and
                        // whitespace included; anything else throws IllegalArgumentException out
                        // of load.
                        mask.setBitOp(BitOp.valueOf(iChild.getTextContent()));
                        break;
                    case "result":
                        mask.setResult(Utils.parseByte(iChild.getTextContent()));
                        break;
                }
            }
        }

        // A full load ends by closing the source stream. After a wrapped retry, that is the
        // reopened file stream inside the sequence.
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return adxData;
    }
}
