/*
 * Converts a supervisor's XML model file into the binary GME model, written next to it. `start`
 * reads the model path and the expected supervisor tag from the configuration, so
 * `setConfiguration` must come before `start`. It then parses the file into a DOM and rejects a
 * root tag that does not match. Next it fills a `ModelGme` from the root attributes and from each
 * child element (`read`, then `add`) and serialises it. That serialisation runs through a
 * CRC-updating stream before the two checksum bytes are appended. The file is written only once
 * the whole byte array is built, so any failure leaves no output.
 */
package com.rv.tools.model.inst;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.zip.CheckedOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import com.rv.tools.api.application.Application;
import com.rv.tools.model.inst.configuration.ModelInstConfigurationImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Converts the XML model exported by a supervisor (pvp or pwp) into the binary GME model:
 * the bytes of {@link ModelGme#writeObject} followed by their CRC-16/MODBUS, low byte first.
 */
public class ModelInst implements Application {
	protected static final Logger logger = LoggerFactory.getLogger(ModelInst.class);

	public static final String HEADER_SIGNATURE = "GMEMODL";	// 7 ASCII characters, written with a NUL
	public static final short HEADER_VERSION = 0x0100;

	private String name;
	/**
	 * Holds the model path and the supervisor tag that `start` reads; it stays null until
	 * `setConfiguration` is called.
	 */
	private ModelInstConfigurationImpl configuration;

	@Override
	public void start() {
		String model = configuration.getModel();
		logger.info("converting model '" + model + "'");
		try {
			// A malformed file throws `SAXException` here, before any output exists, so no `.gme`
			// file is created.
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(model)).getDocumentElement();
			// The root tag must equal the configured supervisor exactly. For example, a `<pwp>`
			// root passes only when the supervisor is "pwp".
			if (!root.getTagName().equals(configuration.getXmlSupervisor())) {
				throw new IllegalArgumentException("'" + model + "' is not a model of supervisor '" + configuration.getXmlSupervisor() + "': its root is <" + root.getTagName() + ">");
			}

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			CRC16Modbus crc = new CRC16Modbus();
			// `CheckedOutputStream` feeds every byte it passes on into `crc`, so after
			// `writeObject` the checksum covers exactly the serialised model.
			read(root).writeObject(new DataOutputStream(new CheckedOutputStream(bytes, crc)));
			// The CRC goes straight into `bytes`, past the checked stream, so the checksum never
			// includes its own two bytes.
			bytes.writeBytes(crc.getCrcBytes());

			// One trailing ".xml" is removed before ".gme" is added: "model.xml" becomes
			// "model.gme", while "model.txt" becomes "model.txt.gme".
			Path gme = Path.of(model.replaceFirst("\\.xml$", "") + ".gme");
			Files.write(gme, bytes.toByteArray());
			logger.info("model written to '" + gme + "'");
		} catch (IOException e) {
			// Checked failures are rethrown unchecked because `start` declares no exceptions.
			throw new UncheckedIOException(e);
		} catch (ParserConfigurationException | SAXException e) {
			throw new IllegalStateException(e);
		}
	}

	private static ModelGme read(Element root) {
		ModelGme model = new ModelGme();
		model.headerSignature = HEADER_SIGNATURE;
		model.headerVersion = HEADER_VERSION;
		// An absent or malformed guid makes `UUID.fromString` throw, because a missing attribute
		// reads as the empty string.
		UUID guid = UUID.fromString(root.getAttribute("guid"));
		// The 16 bytes are big-endian, most significant half first, so
		// "00112233-4455-6677-8899-aabbccddeeff" becomes 00 11 … ff.
		model.modelGuid = ByteBuffer.allocate(16).putLong(guid.getMostSignificantBits()).putLong(guid.getLeastSignificantBits()).array();
		model.modelVersion = integer(root, "version");
		// The narrowing cast keeps only the low 8 bits, so a value of 256 becomes 0.
		model.stopbit = (byte) integer(root, "stopbit");
		model.parity = (byte) integer(root, "parity");

		// Only direct children are visited. Text and comment nodes fail the `instanceof` test and
		// are skipped. Document order is kept in each list.
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element entry) {
				add(model, entry);
			}
		}
		return model;
	}

	// each entry is named after the ModelGme list that it joins
	private static void add(ModelGme model, Element entry) {
		// These three attributes are read for every entry, even kinds that ignore some of them.
		// The short cast wraps large values, for example 70000 becomes 4464.
		short alias = (short) integer(entry, "alias");
		short addressIn = (short) integer(entry, "addressIn");
		byte bitpos = (byte) integer(entry, "bitpos");

		// An unrecognised tag aborts the whole conversion, and no file is written.
		switch (entry.getTagName()) {
			case "coilLow" -> model.coilLow.add(new Coil(alias, addressIn));
			case "coilHigh" -> model.coilHigh.add(new Coil(alias, addressIn));
			case "coilAlarms" -> model.coilAlarms.add(new CoilAlarm(alias, addressIn));
			case "diLow" -> model.diLow.add(new DiscreteInput(alias, addressIn));
			case "diHigh" -> model.diHigh.add(new DiscreteInput(alias, addressIn));
			case "diAlarms" -> model.diAlarms.add(new DiscreteInputAlarm(alias, addressIn));
			case "hrLow" -> model.hrLow.add(holdingRegister(entry, alias, addressIn, bitpos));
			case "hrHigh" -> model.hrHigh.add(holdingRegister(entry, alias, addressIn, bitpos));
			// Alarm registers carry only alias, address and bit position; the scaling attributes
			// are not read for them.
			case "hrAlarms" -> model.hrAlarms.add(HoldingRegisterAlarm.b().setAlias(alias).setAddressIn(addressIn).setBitpos(bitpos).build());
			case "irLow" -> model.irLow.add(inputRegister(entry, alias, addressIn, bitpos));
			case "irHigh" -> model.irHigh.add(inputRegister(entry, alias, addressIn, bitpos));
			case "irAlarms" -> model.irAlarms.add(InputRegisterAlarm.b().setAlias(alias).setAddressIn(addressIn).setBitpos(bitpos).build());
			default -> throw new IllegalArgumentException("unknown model entry <" + entry.getTagName() + ">");
		}
	}

	/**
	 * Absent flags build as false and absent numbers as 0. Unlike `dim` and `len`, `hysteresis` is
	 * passed as an int without narrowing.
	 */
	private static HoldingRegister holdingRegister(Element entry, short alias, short addressIn, byte bitpos) {
		return HoldingRegister.b()
				.setAlias(alias)
				.setAddressIn(addressIn)
				.setBitfieldFixedPoint(flag(entry, "fixedPoint"))
				.setBitfieldSigned(flag(entry, "signed"))
				.setBitfieldIeee(flag(entry, "ieee"))
				.setBitfieldBigEndian(flag(entry, "bigEndian"))
				.setDim((byte) integer(entry, "dim"))
				.setBitpos(bitpos)
				.setLen((byte) integer(entry, "len"))
				.setA(real(entry, "a"))
				.setB(real(entry, "b"))
				.setHysteresis(integer(entry, "hysteresis"))
				.build();
	}

	private static InputRegister inputRegister(Element entry, short alias, short addressIn, byte bitpos) {
		return InputRegister.b()
				.setAlias(alias)
				.setAddressIn(addressIn)
				.setBitfieldFixedPoint(flag(entry, "fixedPoint"))
				.setBitfieldSigned(flag(entry, "signed"))
				.setBitfieldIeee(flag(entry, "ieee"))
				.setBitfieldBigEndian(flag(entry, "bigEndian"))
				.setDim((byte) integer(entry, "dim"))
				.setBitpos(bitpos)
				.setLen((byte) integer(entry, "len"))
				.setA(real(entry, "a"))
				.setB(real(entry, "b"))
				.setHysteresis(integer(entry, "hysteresis"))
				.build();
	}

	// an absent attribute is 0 or false
	private static int integer(Element element, String attribute) {
		String value = element.getAttribute(attribute);
		// A non-decimal value such as "0x10" makes `Integer.parseInt` throw
		// `NumberFormatException`, which ends the conversion.
		return value.isEmpty() ? 0 : Integer.parseInt(value);
	}

	private static float real(Element element, String attribute) {
		String value = element.getAttribute(attribute);
		// Accepts forms such as "-40" or "0.1". An unparsable value throws
		// `NumberFormatException`.
		return value.isEmpty() ? 0 : Float.parseFloat(value);
	}

	private static boolean flag(Element element, String attribute) {
		// Only "true", in any letter case, gives true; "1" or "yes" give false.
		return Boolean.parseBoolean(element.getAttribute(attribute));
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Must be called before `start`, which dereferences the configuration immediately.
	 */
	public void setConfiguration(ModelInstConfigurationImpl configuration) {
		this.configuration = configuration;
	}
}
