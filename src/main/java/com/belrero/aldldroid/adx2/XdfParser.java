/*
 * Builds an in-memory Xdf model from an XDF definition file stored in the app's XDF directory.
 * parseDefinition reads the file into a DOM, first decrypting it through TunerProFileEncryption
 * when the file reports itself as encrypted. It then walks the header, checksums, constants,
 * tables, functions and flags in that fixed order, looking each one up by tag name. Shared helpers
 * fill the fields that these objects have in common: ids and titles, data links, embedded layout,
 * math equations and axes. isXdfFile is a separate, cheaper check of the first two text lines. The
 * document, definition and valid fields are instance state that each parseDefinition call
 * overwrites.
 */
package com.belrero.aldldroid.adx2;

import android.util.Log;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.color.Utils;
import com.belrero.aldldroid.xdf.ConversionMode;
import com.belrero.aldldroid.xdf.NumericItem;
import com.belrero.aldldroid.xdf.Xdf;
import com.belrero.aldldroid.xdf.XdfAxis;
import com.belrero.aldldroid.xdf.XdfCategory;
import com.belrero.aldldroid.xdf.XdfCategoryMem;
import com.belrero.aldldroid.xdf.XdfChecksum;
import com.belrero.aldldroid.xdf.XdfConstant;
import com.belrero.aldldroid.xdf.XdfDaLink;
import com.belrero.aldldroid.xdf.XdfEmbeddedData;
import com.belrero.aldldroid.xdf.XdfFlag;
import com.belrero.aldldroid.xdf.XdfHeader;
import com.belrero.aldldroid.xdf.XdfMath;
import com.belrero.aldldroid.xdf.XdfMathVar;
import com.belrero.aldldroid.xdf.XdfObject;
import com.belrero.aldldroid.xdf.XdfTable;
import com.belrero.aldldroid.xdf.VariableType;
import com.belrero.aldldroid.tunerprofile.TunerProFileEncryption;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses XDF files
 */
public class XdfParser {
	/**
	 * Resolved against ALDLdroid.getXdfDirectory() by both isXdfFile and parseDefinition, so it is
	 * a name inside that directory, not a full path.
	 */
	private final String fileName;
	/**
	 * DOM of the most recently parsed file; replaced on every parseDefinition call.
	 */
	private Document document;
	private Xdf definition;
	/**
	 * False until parseDefinition runs. It is reset to true at the start of each run and set false
	 * only when decrypted bytes fail the printable-text check; other exceptions leave it true.
	 */
	private boolean valid;
	/**
	 * Handed to the native decryptor only when the encrypted file says it requires a password;
	 * otherwise an empty key is passed.
	 */
	private final String key;

	/**
	 * Only stores its arguments; the file is not opened until isXdfFile or parseDefinition is
	 * called.
	 */
	public XdfParser(final String fileName, final String key) {
		this.fileName = fileName;
		this.key = key;
	}

	/**
	 * The axis is attached to the table before its fields are read, so it is already in the table
	 * if a later required-attribute lookup throws.
	 */
	private void parseAxis(final Node node, final XdfTable parent) {
		final XdfAxis axis = new XdfAxis();
		parent.addAxis(axis);

		// The "id" attribute is required: getNamedItem returns null when it is absent, and
		// getTextContent then throws NullPointerException. "uniqueid" below is optional.
		axis.setAxisId(node.getAttributes().getNamedItem("id").getTextContent());

		final Node uniqueIdNode = node.getAttributes().getNamedItem("uniqueid");
		if (uniqueIdNode != null) {
			axis.setObjectId(Utils.parseLong(uniqueIdNode.getTextContent()));
		}

		final NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			final Node n = nodes.item(i);
			// Names are lowercased with Locale.ENGLISH so matching ignores case and does not
			// depend on the device locale. Whitespace text children report "#text" and fall
			// through to default.
			switch (n.getNodeName().toLowerCase(Locale.ENGLISH)) {
				case "indexcount":
					axis.setIndexCount(Utils.parseInt(n.getTextContent()));
					break;
				case "outputtype":
					axis.setDisplayFormat(Utils.parseInt(n.getTextContent()));
					break;
				case "datatype":
					axis.setDataType(Utils.parseInt(n.getTextContent()));
					break;
				case "unittype":
					axis.setUnitType(Utils.parseInt(n.getTextContent()));
					break;
				case "units":
					axis.setUnits(n.getTextContent());
					break;
				case "decimalpl":
					axis.setDecimalPlaces(Utils.parseInt(n.getTextContent()));
					break;
				case "min":
					axis.setMin(Utils.parseFloat(n.getTextContent()));
					break;
				case "max":
					axis.setMax(Utils.parseFloat(n.getTextContent()));
					break;
				case "dalink":
					parseDataAddress(axis, n);
					break;
				case "math":
					// Each math child creates a new XdfMath bound to both the table and this axis
					// and appends it, so an axis can hold several equations in document order.
					final XdfMath math = new XdfMath(parent, axis);
					axis.addMath(math);
					parseMathEquation(n, math);
					break;
				case "label":
					// Both "index" and "value" attributes are required on a label element.
					axis.addLabel(Utils.parseInt(n.getAttributes().getNamedItem("index").getTextContent()), n.getAttributes().getNamedItem("value").getTextContent());
					break;
				case "embeddeddata":
					this.parseEmbeddedData(axis, n);
					break;
				case "embedinfo":
					// "type" is required and mapped through ConversionMode.fromCode; "linkobjid"
					// is optional and left unset when absent.
					axis.setEmbedInfoType(ConversionMode.fromCode(Utils.parseInt(n.getAttributes().getNamedItem("type").getTextContent())));
					final Node linkObjIdNode = n.getAttributes().getNamedItem("linkobjid");
					if (linkObjIdNode != null) {
						axis.setEmbedInfoLinkObjId(Utils.parseLong(linkObjIdNode.getTextContent()));
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Element.getAttribute returns an empty string rather than null for a missing attribute, so
	 * this reads "uniqueid" without a null check. Only direct children named title or description
	 * are consulted.
	 */
	private void parseCommonFields(final XdfObject obj, final Element element) {
		obj.setObjectId(Utils.parseLong(element.getAttribute("uniqueid")));
		Utils.parseInt(element.getAttribute("flags"));

		final NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			final Node n = nodes.item(i);
			switch (n.getNodeName().toLowerCase(Locale.ENGLISH)) {
				case "title":
					obj.setName(n.getTextContent());
					break;
				case "description":
					obj.setDescription(n.getTextContent());
					break;
				default:
					break;
			}
		}
	}

	/**
	 * "index" is required. "flags" and "objidhash" default to 0 when absent. For example,
	 * index="2" alone yields XdfDaLink(2, 0, 0).
	 */
	private void parseDataAddress(final XdfObject obj, final Node parent) {
		final int idx = Utils.parseInt(parent.getAttributes().getNamedItem("index").getTextContent());
		int flags = 0;
		final Node flagsNode = parent.getAttributes().getNamedItem("flags");
		if (flagsNode != null) {
			flags = Utils.parseInt(flagsNode.getTextContent());
		}

		long objId = 0x0L;
		final Node objIdNode = parent.getAttributes().getNamedItem("objidhash");
		if (objIdNode != null) {
			objId = Utils.parseLong(objIdNode.getTextContent());
		}

		obj.setDaLink(new XdfDaLink(idx, flags, objId));
	}

	/**
	 * Every attribute is optional. Address, element size, type flags and both strides default to
	 * 0, while row and column counts default to 1. An element carrying only mmedaddress and
	 * mmedelementsizebits="8" therefore describes one 8-bit cell (1 row by 1 column).
	 */
	private void parseEmbeddedData(final XdfObject obj, final Node parent) {
		int mmedaddress = 0x0;
		int mmedelementsizebits = 0;
		int mmedrowcount = 1;
		int mmedcolcount = 1;
		int mmedtypeflags = 0x0;
		int mmedmajorstridebits = 0;
		int mmedminorstridebits = 0;

		final Node mmedaddressNode = parent.getAttributes().getNamedItem("mmedaddress");
		if (mmedaddressNode != null) {
			mmedaddress = Utils.parseInt(mmedaddressNode.getTextContent());
		}

		final Node mmedelementsizebitsNode = parent.getAttributes().getNamedItem("mmedelementsizebits");
		if (mmedelementsizebitsNode != null) {
			mmedelementsizebits = Utils.parseInt(mmedelementsizebitsNode.getTextContent());
		}

		final Node mmedrowcountNode = parent.getAttributes().getNamedItem("mmedrowcount");
		if (mmedrowcountNode != null) {
			mmedrowcount = Utils.parseInt(mmedrowcountNode.getTextContent());
		}

		final Node mmedcolcountNode = parent.getAttributes().getNamedItem("mmedcolcount");
		if (mmedcolcountNode != null) {
			mmedcolcount = Utils.parseInt(mmedcolcountNode.getTextContent());
		}

		final Node mmedtypeflagsNode = parent.getAttributes().getNamedItem("mmedtypeflags");
		if (mmedtypeflagsNode != null) {
			mmedtypeflags = Utils.parseInt(mmedtypeflagsNode.getTextContent());
		}

		final Node mmedmajorstridebitsNode = parent.getAttributes().getNamedItem("mmedmajorstridebits");
		if (mmedmajorstridebitsNode != null) {
			mmedmajorstridebits = Utils.parseInt(mmedmajorstridebitsNode.getTextContent());
		}

		final Node mmedminorstridebitsNode = parent.getAttributes().getNamedItem("mmedminorstridebits");
		if (mmedminorstridebitsNode != null) {
			mmedminorstridebits = Utils.parseInt(mmedminorstridebitsNode.getTextContent());
		}

		final XdfEmbeddedData data = new XdfEmbeddedData();
		data.setBaseAddress(mmedaddress);
		data.setElementSizeBits(mmedelementsizebits);
		data.setRowCount(mmedrowcount);
		data.setColCount(mmedcolcount);
		data.setTypeFlags(mmedtypeflags);
		data.setMajorStrideBits(mmedmajorstridebits);
		data.setMinorStrideBits(mmedminorstridebits);

		obj.setEmbeddedData(data);
	}

	/**
	 * Non-element children such as whitespace text are skipped. "equation" is read only after the
	 * loop, so if it is missing the variables have already been added to math when the
	 * NullPointerException is thrown.
	 */
	private void parseMathEquation(final Node parent, final XdfMath math) {
		final NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			final Node n = nodes.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				// every child element gets a variable, only "var" elements fill it in
				final String nodeTitle = n.getNodeName().toLowerCase(Locale.ENGLISH);
				final XdfMathVar var = new XdfMathVar();
				math.addVar(var);

				if (nodeTitle.equals("var")) {
					// "id" is required on var elements; the remaining attributes are optional and
					// leave the variable's defaults when absent.
					var.setId(n.getAttributes().getNamedItem("id").getTextContent());

					final Node typeNode = n.getAttributes().getNamedItem("type");
					if (typeNode != null) {
						// The type attribute's text is mapped through VariableType.fromLabel.
						var.setType(VariableType.fromLabel(typeNode.getTextContent()));
					}

					final Node linkidNode = n.getAttributes().getNamedItem("linkid");
					if (linkidNode != null) {
						var.setLinkHashId(Utils.parseLong(linkidNode.getTextContent()));
					}

					final Node addressNode = n.getAttributes().getNamedItem("address");
					if (addressNode != null) {
						var.setAddress(Utils.parseInt(addressNode.getTextContent()));
					}

					final Node sizeInBitsNode = n.getAttributes().getNamedItem("sizeinbits");
					if (sizeInBitsNode != null) {
						var.setSizeInBits(Utils.parseInt(sizeInBitsNode.getTextContent()));
					}

					final Node flagsNode = n.getAttributes().getNamedItem("flags");
					if (flagsNode != null) {
						var.setFlags(Utils.parseInt(flagsNode.getTextContent()));
					}
				}
			}
		}
		// "equation" is required; "row" and "col" are optional and left unset when absent.
		math.setEquation(parent.getAttributes().getNamedItem("equation").getTextContent());

		final Node rowNode = parent.getAttributes().getNamedItem("row");
		if (rowNode != null) {
			math.setRow(Utils.parseInt(rowNode.getTextContent()));
		}

		final Node colNode = parent.getAttributes().getNamedItem("col");
		if (colNode != null) {
			math.setCol(Utils.parseInt(colNode.getTextContent()));
		}

	}

	/**
	 * Checks only the first two lines. The first, once trimmed, must equal "XDF" exactly
	 * (case-sensitive), and the second must parse as a double. For example, "XDF" followed by
	 * "1.60" returns true, while a file containing only "XDF" returns false because the second
	 * readLine gives null. parseDefinition does not call this check.
	 */
	public boolean isXdfFile() {
		final File file = new File(ALDLdroid.getXdfDirectory(), fileName);
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			final String line1 = reader.readLine();
			if (line1 == null || !line1.trim().equals("XDF")) {
				return false;
			}

			final String line2 = reader.readLine();
			if (line2 == null) {
				return false;
			}

			try {
				Double.parseDouble(line2.trim());
			} catch (final NumberFormatException e) {
				return false;
			}

		} catch (final IOException e) {
			// A read failure is logged and treated as "not an XDF file" rather than propagated.
			Log.e("XdfParser", "Exception while parsing .XDF file", e);
			return false;
		}

		return true;
	}

	public boolean isValid() {
		return this.valid;
	}

	/**
	 * Returns the same Xdf object held in the definition field. With parseHeaderOnly set, the
	 * result has only the header filled. XML syntax errors surface as SAXException, and
	 * undecryptable content as IOException.
	 */
	public Xdf parseDefinition(final boolean parseHeaderOnly) throws IOException, ParserConfigurationException, SAXException {
		final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Turning off both external-entity features keeps the parser from loading entity
			// content that a DOCTYPE points to outside the file.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (final ParserConfigurationException ignored) {
			// the platform parser may not support these features
		}
		final DocumentBuilder builder = dbf.newDocumentBuilder();
		final File file = new File(ALDLdroid.getXdfDirectory(), fileName);
		// The encryption check opens the file by absolute path, and its filePath field is later
		// handed to the native decryptor.
		final TunerProFileEncryption encryptionObjectCheck = new TunerProFileEncryption(file.getAbsolutePath());
		// Reset here so that a false left by an earlier call does not persist into this one.
		this.valid = true;
		if (encryptionObjectCheck.isEncrypted()) {
			String strKey = "";
			if (encryptionObjectCheck.requiresPassword()) {
				strKey = this.key;
			}
			final byte[] decryptedXDFData = TunerProFileEncryption.nativeDecrypt(encryptionObjectCheck.filePath, strKey);
			// Bytes that fail isPrintableText are never handed to the XML parser; valid becomes
			// false and the call ends with an IOException.
			if (encryptionObjectCheck.isPrintableText(decryptedXDFData)) {
				document = builder.parse(new InputSource(new ByteArrayInputStream(decryptedXDFData)));
			} else {
				this.valid = false;
				throw new IOException("Decrypted " + fileName + " is not text");
			}
		} else {
			final FileInputStream inputStream = new FileInputStream(file);
			// An InputSource built on a character stream ignores the encoding declared in the XML
			// prolog. Decoding as ISO-8859-1 maps every byte to exactly one char, so no byte
			// sequence fails to decode.
			document = builder.parse(new InputSource(new InputStreamReader(inputStream, "ISO-8859-1")));
		}
		// A fresh Xdf is created for every call, so results from an earlier parse are never mixed
		// in.
		definition = new Xdf();

		// header
		final NodeList headerNode = document.getElementsByTagName("XDFHEADER");
		// Only the first XDFHEADER element is used; any further ones are ignored. With none, no
		// header is set here.
		if (headerNode.getLength() > 0) {
			final XdfHeader header = new XdfHeader();
			definition.setHeader(header);

			final NodeList nodes = ((Element) headerNode.item(0)).getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				final Node n = nodes.item(i);
				switch (n.getNodeName().toLowerCase(Locale.ENGLISH)) {
					case "flags":
						Utils.parseInt(n.getTextContent());
						break;
					case "deftitle":
						header.setDefTitle(n.getTextContent());
						break;
					case "description":
						header.setDescription(n.getTextContent());
						break;
					case "fileversion":
						header.setFileVersion(n.getTextContent());
						break;
					case "author":
						header.setAuthor(n.getTextContent());
						break;
					case "baseoffset":
						header.setBaseOffset(Utils.parseInt(n.getTextContent()));
						break;
					case "region":
						// All six region attributes are required; the type is read as a long, the
						// rest as int or text.
						header.setRegionType(Utils.parseLong(n.getAttributes().getNamedItem("type").getTextContent()));
						header.setRegionStartAddress(Utils.parseInt(n.getAttributes().getNamedItem("startaddress").getTextContent()));
						header.setRegionSize(Utils.parseInt(n.getAttributes().getNamedItem("size").getTextContent()));
						header.setRegionFlags(Utils.parseInt(n.getAttributes().getNamedItem("regionflags").getTextContent()));
						header.setRegionName(n.getAttributes().getNamedItem("name").getTextContent());
						header.setRegionDesc(n.getAttributes().getNamedItem("desc").getTextContent());
						break;
					case "category":
						// Category index is parsed as a long here, whereas categorymem entries
						// below parse their indices as int.
						final long catId = Utils.parseLong(n.getAttributes().getNamedItem("index").getTextContent());
						final String catName = n.getAttributes().getNamedItem("name").getTextContent();
						header.addCategory(new XdfCategory(catId, catName));
						break;
					case "adsassoc":
						header.setAdsAssoc(n.getTextContent());
						break;
					case "adscheck":
						header.setAdsCheck(Utils.parseInt(n.getTextContent()));
						break;
					case "defaults":
						// All six defaults attributes are required; a missing one throws
						// NullPointerException from getNamedItem returning null.
						header.setDataSizeInBits(Utils.parseInt(n.getAttributes().getNamedItem("datasizeinbits").getTextContent()));
						header.setSigDigits(Utils.parseInt(n.getAttributes().getNamedItem("sigdigits").getTextContent()));
						header.setOutputType(Utils.parseInt(n.getAttributes().getNamedItem("outputtype").getTextContent()));
						header.setSigned(Utils.parseBoolean(n.getAttributes().getNamedItem("signed").getTextContent()));
						header.setLsbFirst(Utils.parseBoolean(n.getAttributes().getNamedItem("lsbfirst").getTextContent()));
						header.setFloat(Utils.parseBoolean(n.getAttributes().getNamedItem("float").getTextContent()));
						break;
					default:
						break;
				}
			}
		}

		// Returning here skips every section below, so checksums, constants, tables, functions and
		// flags stay empty.
		if (parseHeaderOnly) {
			return definition;
		}

		// checksum
		final NodeList chksumNodes = document.getElementsByTagName("XDFCHECKSUM");
		for (int i = 0; i < chksumNodes.getLength(); i++) {
			final XdfChecksum checksum = new XdfChecksum();
			definition.addChecksum(checksum);

			final Element e = (Element) chksumNodes.item(i);
			this.parseCommonFields(checksum, e);

			final NodeList nodes = e.getChildNodes();
			for (int j = 0; j < nodes.getLength(); j++) {
				final Node n = nodes.item(j);
				// Only element children nested inside a region child carry checksum values; other
				// children of XDFCHECKSUM are ignored here.
				if (n.getNodeName().toLowerCase(Locale.ENGLISH).equals("region")) {
					// get checksum data
					final NodeList children = n.getChildNodes();
					for (int c = 0; c < children.getLength(); c++) {
						final Node checksumNode = children.item(c);
						if (checksumNode.getNodeType() == Node.ELEMENT_NODE) {
							switch (checksumNode.getNodeName().toLowerCase(Locale.ENGLISH)) {
								case "datastart":
									checksum.setDataStart(Utils.parseInt(checksumNode.getTextContent()));
									break;
								case "dataend":
									checksum.setDataEnd(Utils.parseInt(checksumNode.getTextContent()));
									break;
								case "storeaddress":
									checksum.setStoreAddress(Utils.parseInt(checksumNode.getTextContent()));
									break;
								case "storesize":
									// The storesize value is stored as the checksum's bit width.
									checksum.setBitWidth(Utils.parseInt(checksumNode.getTextContent()));
									break;
								case "calculationmethod":
									checksum.setCalculationMethod(Utils.parseInt(checksumNode.getTextContent()));
									break;
								case "pluginmoduleid":
									checksum.setPluginModuleId(checksumNode.getTextContent());
									break;
								default:
									break;
							}
						}
					}
				}
			}
		}

		// constants
		final NodeList constNodes = document.getElementsByTagName("XDFCONSTANT");
		// The count is read once before the loop.
		final int constCount = constNodes.getLength();
		for (int i = 0; i < constCount; i++) {
			// Constants receive the header as the definition holds it at this point. The header
			// block above has already run, so its defaults must be parsed before constants are
			// built.
			final XdfConstant constant = new XdfConstant(definition.getHeader());
			definition.addConstant(constant);

			final Element e = (Element) constNodes.item(i);
			this.parseCommonFields(constant, e);

			final NodeList nodes = e.getChildNodes();
			for (int j = 0; j < nodes.getLength(); j++) {
				final Node n = nodes.item(j);
				switch (n.getNodeName().toLowerCase(Locale.ENGLISH)) {
					case "description":
						// This overwrites the description parseCommonFields already set, using the
						// same child's text.
						constant.setDescription(n.getTextContent());
						break;
					case "units":
						constant.setUnits(n.getTextContent());
						break;
					case "decimalpl":
						constant.setDecimalPlaces(Utils.parseInt(n.getTextContent()));
						break;
					case "outputtype":
						constant.setOutputType(Utils.parseInt(n.getTextContent()));
						break;
					case "datatype":
						constant.setDataType(Utils.parseInt(n.getTextContent()));
						break;
					case "unittype":
						constant.setUnitType(Utils.parseInt(n.getTextContent()));
						break;
					case "embeddeddata":
						this.parseEmbeddedData(constant, n);
						break;
					case "dalink":
						this.parseDataAddress(constant, n);
						break;
					case "categorymem":
						// Both "index" and "category" attributes are required.
						final int catId = Utils.parseInt(n.getAttributes().getNamedItem("index").getTextContent());
						final int categ = Utils.parseInt(n.getAttributes().getNamedItem("category").getTextContent());
						// A constant holds its category through setCategory, while tables and
						// functions call addCategoryMem.
						constant.setCategory(new XdfCategoryMem(catId, categ));
						break;
					case "math":
						// Constants use the single-argument XdfMath constructor, with no axis, and
						// hold one math object through setMath.
						final XdfMath math = new XdfMath(constant);
						constant.setMath(math);
						this.parseMathEquation(n, math);
						break;
					case "rangehigh":
						constant.setRangeHigh(Utils.parseFloat(n.getTextContent()));
						break;
					case "rangelow":
						constant.setRangeLow(Utils.parseFloat(n.getTextContent()));
						break;
					default:
						break;
				}
			}
		}

		// tables
		final NodeList tableNodes = document.getElementsByTagName("XDFTABLE");
		// Axes are parsed only from direct XDFAXIS children of each table; other table-level
		// fields come from parseCommonFields and the branches below.
		for (int i = 0, tableCount = tableNodes.getLength(); i < tableCount; i++) {
			final XdfTable table = new XdfTable();
			definition.addTable(table);

			final Element e = (Element) tableNodes.item(i);
			this.parseCommonFields(table, e);

			final NodeList nodes = e.getChildNodes();
			for (int j = 0; j < nodes.getLength(); j++) {
				final Node n = nodes.item(j);
				final String cmpName = n.getNodeName().toLowerCase(Locale.ENGLISH);
				if (cmpName.equals("description")) {
					table.setDescription(n.getTextContent());
				} else if (cmpName.equals("categorymem")) {
					final int catId = Utils.parseInt(n.getAttributes().getNamedItem("index").getTextContent());
					final int categ = Utils.parseInt(n.getAttributes().getNamedItem("category").getTextContent());
					table.addCategoryMem(new XdfCategoryMem(catId, categ));
				} else if (cmpName.equals("XDFAXIS".toLowerCase(Locale.ENGLISH))) {
					this.parseAxis(n, table);
				}
			}
		}

		// functions
		final NodeList funcNodes = document.getElementsByTagName("XDFFUNCTION");
		for (int i = 0, funcCount = funcNodes.getLength(); i < funcCount; i++) {
			// Functions are modelled as NumericItem. Because parseAxis takes an XdfTable, passing
			// a NumericItem there compiles only because NumericItem is an XdfTable.
			final NumericItem function = new NumericItem();
			definition.addNumericItem(function);

			final Element e = (Element) funcNodes.item(i);
			this.parseCommonFields(function, e);

			final NodeList nodes = e.getChildNodes();
			for (int j = 0; j < nodes.getLength(); j++) {
				final Node n = nodes.item(j);
				final String cmpName = n.getNodeName().toLowerCase(Locale.ENGLISH);
				if (cmpName.equals("description")) {
					function.setDescription(n.getTextContent());
				} else if (cmpName.equals("categorymem")) {
					final int catId = Utils.parseInt(n.getAttributes().getNamedItem("index").getTextContent());
					final int categ = Utils.parseInt(n.getAttributes().getNamedItem("category").getTextContent());
					function.addCategoryMem(new XdfCategoryMem(catId, categ));
				} else if (cmpName.equals("XDFAXIS".toLowerCase(Locale.ENGLISH))) {
					this.parseAxis(n, function);
				}
			}
		}

		// flags
		final NodeList flagNodes = document.getElementsByTagName("XDFFLAG");
		// Flags read only mask, description and embedded layout; they take no dalink, math or
		// category children.
		for (int i = 0; i < flagNodes.getLength(); i++) {
			final XdfFlag flag = new XdfFlag();
			definition.addFlag(flag);

			final Element e = (Element) flagNodes.item(i);
			this.parseCommonFields(flag, e);

			final NodeList nodes = e.getChildNodes();
			for (int j = 0; j < nodes.getLength(); j++) {
				final Node n = nodes.item(j);
				switch (n.getNodeName().toLowerCase(Locale.ENGLISH)) {
					case "mask":
						// The mask is parsed with the same Utils.parseInt as other numeric fields.
						flag.setMask(Utils.parseInt(n.getTextContent()));
						break;
					case "description":
						flag.setDescription(n.getTextContent());
						break;
					case "embeddeddata":
						this.parseEmbeddedData(flag, n);
						break;
					default:
						break;
				}
			}
		}
		// Reached only on a full parse; the header-only path returns earlier with the same object.
		return definition;
	}
}
