/*
 * Holds a whole device model and converts it to and from one binary stream: a 32-byte header, then
 * twelve 2-byte element counts, then the elements themselves. Each element type writes and reads
 * its own record, and the model simply concatenates them, so both methods must walk the twelve
 * lists in exactly the same order. The counts are grouped by tier (all low lists, then all high
 * lists, then all alarm lists). The records are grouped by kind (coils, discrete inputs, holding
 * registers, input registers), with each kind given as low, high, then alarms.
 */
package com.rv.tools.model.inst;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ModelGme implements Serializable {
	private static final long serialVersionUID = 256L;

	

	public String 							headerSignature;
	public short 							headerVersion;
	/**
	 * Must be at least 16 bytes long; only the first 16 are written, and readObject fills an
	 * existing array in place.
	 */
	public byte[]							modelGuid;
	public int								modelVersion;

	public byte 							stopbit;
	public byte 							parity;
	
	public List<Coil>	 					coilLow 	= new ArrayList<Coil>();
	public List<DiscreteInput>				diLow		= new ArrayList<DiscreteInput>();
	public List<HoldingRegister>			hrLow		= new ArrayList<HoldingRegister>();
	public List<InputRegister>				irLow		= new ArrayList<InputRegister>();

	public List<Coil>	 					coilHigh	= new ArrayList<Coil>();
	public List<DiscreteInput>				diHigh		= new ArrayList<DiscreteInput>();
	public List<HoldingRegister>			hrHigh		= new ArrayList<HoldingRegister>();
	public List<InputRegister>				irHigh		= new ArrayList<InputRegister>();

	public List<CoilAlarm> 					coilAlarms	= new ArrayList<CoilAlarm>();
	public List<DiscreteInputAlarm>			diAlarms	= new ArrayList<DiscreteInputAlarm>();
	public List<HoldingRegisterAlarm>		hrAlarms	= new ArrayList<HoldingRegisterAlarm>();
	public List<InputRegisterAlarm>			irAlarms	= new ArrayList<InputRegisterAlarm>();

	public void writeObject(DataOutput stream) throws IOException {
		// The signature takes 8 bytes: 7 ASCII bytes plus a zero byte. An encoding shorter than 7
		// bytes makes write throw IndexOutOfBoundsException, and a longer one is cut to 7.
		stream.write(headerSignature.getBytes(Charset.forName("ASCII")), 0, 7);
		stream.writeByte(0);
		stream.writeShort(headerVersion);
		stream.write(modelGuid, 0, 16);
		stream.writeInt(modelVersion);

		stream.writeByte(stopbit);
		stream.writeByte(parity);

		// writeShort keeps only the low 16 bits and readObject reads them as signed, so each list
		// must hold at most 32767 elements to come back with the same count; e.g. 40000 reads back
		// as -25536, and that list is read as empty.
		stream.writeShort(coilLow.size());
		stream.writeShort(diLow.size());
		stream.writeShort(hrLow.size());
		stream.writeShort(irLow.size());

		stream.writeShort(coilHigh.size());
		stream.writeShort(diHigh.size());
		stream.writeShort(hrHigh.size());
		stream.writeShort(irHigh.size());

		stream.writeShort(coilAlarms.size());
		stream.writeShort(diAlarms.size());
		stream.writeShort(hrAlarms.size());
		stream.writeShort(irAlarms.size());

		// Prints the counts to standard output on every write; the stream is not affected.
		System.out.println("Coil low: " + coilLow.size());
		System.out.println("Coil high: " + coilHigh.size());
		System.out.println("Coil alarms: " + coilAlarms.size());
		System.out.println("DI low: " + diLow.size());
		System.out.println("DI high: " + diHigh.size());
		System.out.println("DI alarms: " + diAlarms.size());
		System.out.println("HR low: " + hrLow.size());
		System.out.println("HR high: " + hrHigh.size());
		System.out.println("HR alarms: " + hrAlarms.size());
		System.out.println("IR low: " + irLow.size());
		System.out.println("IR high: " + irHigh.size());
		System.out.println("IR alarms: " + irAlarms.size());

		for (Coil i : coilLow)
			i.writeObject(stream);
		for (Coil i : coilHigh)
			i.writeObject(stream);
		for (CoilAlarm i : coilAlarms)
			i.writeObject(stream);

		for (DiscreteInput i : diLow)
			i.writeObject(stream);
		for (DiscreteInput i : diHigh)
			i.writeObject(stream);
		for (DiscreteInputAlarm i : diAlarms)
			i.writeObject(stream);

		for (HoldingRegister i : hrLow)
			i.writeObject(stream);
		for (HoldingRegister i : hrHigh)
			i.writeObject(stream);
		for (HoldingRegisterAlarm i : hrAlarms)
			i.writeObject(stream);

		for (InputRegister i : irLow)
			i.writeObject(stream);
		for (InputRegister i : irHigh)
			i.writeObject(stream);
		for (InputRegisterAlarm i : irAlarms)
			i.writeObject(stream);
	}

	/**
	 * Appends to the existing lists without clearing them, so it is meant for a freshly created
	 * model. A stream that ends early throws EOFException and leaves the model partly filled.
	 */
	public void readObject(DataInput stream) throws IOException {
		byte[]	buf 		= new byte[1024];
		short	coilLowSz	, diLowSz	, hrLowSz	, irLowSz;
		short	coilHighSz	, diHighSz	, hrHighSz	, irHighSz;
		short	coilAlarmsSz, diAlarmsSz, hrAlarmsSz, irAlarmsSz;

		// Reads the 8-byte signature field and keeps the first 7 bytes, decoded with the platform
		// default charset; the trailing byte is dropped.
		stream.readFully(buf, 0, 8);
		headerSignature = new String(buf, 0, 7);
		headerVersion = stream.readShort();
		// a freshly created model has no buffer for the GUID yet
		if (modelGuid == null)
			modelGuid = new byte[16];
		stream.readFully(modelGuid, 0, 16);
		modelVersion = stream.readInt();

		stopbit = stream.readByte();
		parity = stream.readByte();

		// A negative count makes its loop below run zero times.
		coilLowSz	= stream.readShort(); 
		diLowSz		= stream.readShort();
		hrLowSz		= stream.readShort();
		irLowSz		= stream.readShort();

		coilHighSz	= stream.readShort(); 
		diHighSz	= stream.readShort();
		hrHighSz	= stream.readShort();
		irHighSz	= stream.readShort();

		coilAlarmsSz= stream.readShort(); 
		diAlarmsSz	= stream.readShort();
		hrAlarmsSz	= stream.readShort();
		irAlarmsSz	= stream.readShort();

		int idx = 0;

		for (idx = 0; idx < coilLowSz; ++idx) {
			// Each element starts from placeholder values and is then filled from the stream by
			// its own readObject.
			Coil e = new Coil((short)0,(short)0); e.readObject(stream); coilLow.add(e);
		}
		for (idx = 0; idx < coilHighSz; ++idx) {
			Coil e = new Coil((short)0,(short)0); e.readObject(stream); coilHigh.add(e);
		}
		for (idx = 0; idx < coilAlarmsSz; ++idx) {
			CoilAlarm e = new CoilAlarm((short)0,(short)0); e.readObject(stream); coilAlarms.add(e);
		}

		for (idx = 0; idx < diLowSz; ++idx) {
			DiscreteInput e = new DiscreteInput((short)0,(short)0); e.readObject(stream); diLow.add(e);
		}
		for (idx = 0; idx < diHighSz; ++idx) {
			DiscreteInput e = new DiscreteInput((short)0,(short)0); e.readObject(stream); diHigh.add(e);
		}
		for (idx = 0; idx < diAlarmsSz; ++idx) {
			DiscreteInputAlarm e = new DiscreteInputAlarm((short)0,(short)0); e.readObject(stream); diAlarms.add(e);
		}

		for (idx = 0; idx < hrLowSz; ++idx) {
			HoldingRegister e = new HoldingRegister(); e.readObject(stream); hrLow.add(e);
		}
		for (idx = 0; idx < hrHighSz; ++idx) {
			HoldingRegister e = new HoldingRegister(); e.readObject(stream); hrHigh.add(e);
		}
		for (idx = 0; idx < hrAlarmsSz; ++idx) {
			HoldingRegisterAlarm e = new HoldingRegisterAlarm(); e.readObject(stream); hrAlarms.add(e);
		}

		for (idx = 0; idx < irLowSz; ++idx) {
			InputRegister e = new InputRegister(); e.readObject(stream); irLow.add(e);
		}
		for (idx = 0; idx < irHighSz; ++idx) {
			InputRegister e = new InputRegister(); e.readObject(stream); irHigh.add(e);
		}
		for (idx = 0; idx < irAlarmsSz; ++idx) {
			InputRegisterAlarm e = new InputRegisterAlarm(); e.readObject(stream); irAlarms.add(e);
		}
	}
}
