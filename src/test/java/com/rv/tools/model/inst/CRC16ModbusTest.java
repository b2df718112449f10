/*
 * Checks the CRC against the standard nine-digit check string and checks the first line printed by
 * `CRC16Modbus.main`.
 */
package com.rv.tools.model.inst;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class CRC16ModbusTest {
	@Test
	void checksOfTheStandardCheckStringAndOfTheSampleFrame() {
		CRC16Modbus crc = new CRC16Modbus();
		byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
		crc.update(check, 0, check.length);
		assertEquals(0x4B37, crc.getValue());
		// `getCrcBytes` puts the low byte first, so 0x4B37 becomes 37 4B, which is the order
		// `ModelInst` appends.
		assertArrayEquals(new byte[] {0x37, 0x4B}, crc.getCrcBytes());

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is redirected so the printed checksum can be read back. The `finally` block
		// restores the real stream even if `main` throws.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			CRC16Modbus.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Only the first printed line is compared; any later output is ignored.
		assertEquals("fb9d", printed.toString(StandardCharsets.UTF_8).lines().findFirst().orElse(""));
	}
}
