/*
 * End-to-end tests of the converter. They run the command line on a copied example model and read
 * the `.gme` back through `ModelGme.readObject`. They check its header, list sizes, register
 * fields and trailing CRC. Other tests cover the supervisor check on the root tag and a truncated
 * file that must fail without output. Help and error handling run in a child JVM.
 */
package com.rv.tools.model.inst;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import com.rv.tools.model.inst.configuration.ModelInstConfigurationImpl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
	/**
	 * JUnit supplies a fresh directory for each test. The `.gme` is written beside its XML, so all
	 * output lands here.
	 */
	@TempDir
	Path dir;

	@Test
	void convertsTheExampleModelIntoGme() throws Exception {
		// Copying keeps the converter from writing a `.gme` into the example directory.
		Path xml = Files.copy(Path.of("example/model.xml"), dir.resolve("model.xml"));
		Main.main(new String[] {"-m", xml.toString()});

		byte[] gme = Files.readAllBytes(dir.resolve("model.gme"));
		ModelGme model = new ModelGme();
		model.readObject(new DataInputStream(new ByteArrayInputStream(gme)));
		assertEquals("GMEMODL", model.headerSignature);
		assertEquals(0x0100, model.headerVersion);
		assertArrayEquals(HexFormat.of().parseHex("00112233445566778899aabbccddeeff"), model.modelGuid);
		// Version, stopbit and parity are boxed as ints so the three can be compared in one list.
		assertEquals(List.of(3, 1, 2), List.of(model.modelVersion, (int) model.stopbit, (int) model.parity));
		// Sizes follow the `ModelGme` list order: coils, discrete inputs, holding registers, input
		// registers, each as Low, High, Alarms.
		assertEquals(List.of(1, 1, 0, 0, 0, 1, 1, 0, 1, 0, 1, 1), List.of(model.coilLow.size(), model.coilHigh.size(), model.coilAlarms.size(),
				model.diLow.size(), model.diHigh.size(), model.diAlarms.size(), model.hrLow.size(), model.hrHigh.size(), model.hrAlarms.size(),
				model.irLow.size(), model.irHigh.size(), model.irAlarms.size()));

		// attributes reach the builders: flags, scale and offset
		assertEquals(fields(HoldingRegister.b().setAlias((short) 10).setAddressIn((short) 100).setBitfieldFixedPoint(true).setBitfieldBigEndian(true)
				.setDim((byte) 1).setLen((byte) 16).setA(0.1f).setB(-40).setHysteresis(2).build()), fields(model.hrLow.get(0)));
		// Fields left unset on the builder must equal what absent attributes produce in the
		// converter.
		assertEquals(fields(InputRegister.b().setAlias((short) 20).setAddressIn((short) 200).setBitfieldIeee(true).setBitfieldSigned(true)
				.setLen((byte) 32).setA(1).build()), fields(model.irHigh.get(0)));

		CRC16Modbus crc = new CRC16Modbus();
		// The CRC is recomputed over everything except the last two bytes, which must hold it low
		// byte first.
		crc.update(gme, 0, gme.length - 2);
		assertArrayEquals(crc.getCrcBytes(), Arrays.copyOfRange(gme, gme.length - 2, gme.length));
	}

	@Test
	void writesOnlyAModelOfTheSupervisorAsked() throws Exception {
		Path xml = Files.writeString(dir.resolve("pwp.xml"), "<pwp guid=\"00112233-4455-6677-8899-aabbccddeeff\" version=\"1\"><coilLow alias=\"1\" addressIn=\"1\"/></pwp>");

		// Without "--xml-supervisor" the test expects the `<pwp>` root to be rejected, so no
		// `pwp.gme` appears.
		Main.main(new String[] {"-m", xml.toString()});
		assertFalse(Files.exists(dir.resolve("pwp.gme")));

		Main.main(new String[] {"-m", xml.toString(), "--xml-supervisor", "pwp"});
		assertTrue(Files.exists(dir.resolve("pwp.gme")));
	}

	@Test
	void failsUncheckedOnABrokenModel() throws Exception {
		ModelInstConfigurationImpl configuration = new ModelInstConfigurationImpl();
		// The XML is cut off inside an attribute, so parsing fails.
		configuration.setModel(Files.writeString(dir.resolve("broken.xml"), "<pvp guid=").toString());
		ModelInst application = new ModelInst();
		application.setConfiguration(configuration);

		// Any `RuntimeException` is accepted, whether it is the wrapped parse error or another.
		assertThrows(RuntimeException.class, application::start);
		// Parsing fails before anything is written, so no partial file may exist.
		assertFalse(Files.exists(dir.resolve("broken.gme")));
	}

	@Test
	void commandLineHelpAndErrors() throws Exception {
		Process help = run("-h");
		assertEquals(0, help.exitValue());
		assertTrue(new String(help.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Usage: model-inst"));

		// Without the required "-m" option, the child is expected to exit with 1 and print both
		// the error and the usage text to stderr.
		Process missing = run();
		assertEquals(1, missing.exitValue());
		String error = new String(missing.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(error.contains("The following option is required: [-m | --model]"), error);
		assertTrue(error.contains("Usage: model-inst"), error);
	}

	// the command line exits the JVM: run it in a child one
	private static Process run(String... args) throws Exception {
		// Uses the same java binary and classpath as the test JVM, so the child runs the same
		// classes.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), Main.class.getName()));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).start();
		// Waits for the child to end so that `exitValue` does not throw; its output is read
		// afterwards.
		process.waitFor();
		return process;
	}

	// ToStringBuilder's fields, without the identity of the object
	private static String fields(Object entry) {
		// Cutting at the first '[' drops the class-and-hash prefix, so two distinct objects with
		// equal fields compare equal.
		return entry.toString().substring(entry.toString().indexOf('['));
	}
}
