/*
 * Holds one input-register description as a fixed 20-byte binary record, with a fluent builder
 * that fills it. A Builder collects field values, its flag helpers OR bits into the bitfield byte,
 * and build copies everything into a new instance. readObject fills an instance made with the
 * default constructor, as ModelGme does. writeObject and readObject must keep the same field order
 * and widths, because records sit back to back in a stream with no delimiters.
 */
package com.rv.tools.model.inst;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class InputRegister implements Serializable {
	private static final long serialVersionUID = 1L;


	/**
	 * Unset fields stay zero, and each build call returns a new InputRegister holding the
	 * builder's current values, so one builder can produce several instances.
	 */
	public static class Builder {
		private short alias;
		private short addressIn;
		private byte bitfield;
		private byte dim;
		private byte bitpos;
		private byte len;
		private float a;
		private float b;
		private int hysteresis;
		public InputRegister build() {
			InputRegister target = new InputRegister();
			target.alias = alias;
			target.addressIn = addressIn;
			target.bitfield = bitfield;
			target.dim = dim;
			target.bitpos = bitpos;
			target.len = len;
			target.a = a;
			target.b = b;
			target.hysteresis = hysteresis;
			return target;
		}
		public Builder setAlias(short alias) {
			this.alias = alias;
			return this;
		}
		public Builder setAddressIn(short addressIn) {
			this.addressIn = addressIn;
			return this;
		}
		/**
		 * Replaces the whole byte, so calling it after the flag setters below discards the bits
		 * they set.
		 */
		public Builder setBitfield(byte bitfield) {
			this.bitfield = bitfield;
			return this;
		}
		/**
		 * Only ever sets the bit; passing false leaves a bit that is already set, e.g. a bitfield
		 * of 0x01 stays 0x01.
		 */
		public Builder setBitfieldFixedPoint(boolean set) {
			if (set)
				bitfield |= InputRegister.BITFIELD_FIXED_POINT;
			return this;
		}
		public Builder setBitfieldSigned(boolean set) {
			if (set)
				bitfield |= InputRegister.BITFIELD_SIGNED;
			return this;
		}
		public Builder setBitfieldIeee(boolean set) {
			if (set)
				bitfield |= InputRegister.BITFIELD_IEEE;
			return this;
		}
		public Builder setBitfieldBigEndian(boolean set) {
			if (set)
				bitfield |= InputRegister.BITFIELD_BIG_ENDIAN;
			return this;
		}
		public Builder setDim(byte dim) {
			this.dim = dim;
			return this;
		}
		public Builder setBitpos(byte bitpos) {
			this.bitpos = bitpos;
			return this;
		}
		public Builder setLen(byte len) {
			this.len = len;
			return this;
		}
		public Builder setA(float a) {
			this.a = a;
			return this;
		}
		public Builder setB(float b) {
			this.b = b;
			return this;
		}
		public Builder setHysteresis(int hysteresis) {
			this.hysteresis = hysteresis;
			return this;
		}
	}
	



	static public byte BITFIELD_FIXED_POINT		= 1 << 0;
	static public byte BITFIELD_IEEE			= 1 << 2;
	static public byte BITFIELD_SIGNED			= 1 << 6;
	/**
	 * 1 << 7 is 128, outside byte range, so the cast stores -128 (bit pattern 0x80).
	 */
	static public byte BITFIELD_BIG_ENDIAN		= (byte) (1 << 7);

	private short	alias;
	private short 	addressIn;
	private byte	bitfield;
	private byte	dim;
	private byte	bitpos;
	private byte	len;
	private float	a;
	private float	b;
	private int		hysteresis;
	



	public static Builder b() {
		return new Builder();
	}

	/**
	 * Writes 2+2+1+1+1+1+4+4+4 = 20 bytes, with multi-byte values high byte first as DataOutput
	 * defines and floats as their IEEE 754 bit patterns.
	 */
	public void writeObject(DataOutput stream) throws IOException {
		stream.writeShort(alias);
		stream.writeShort(addressIn);
		stream.writeByte(bitfield);
		stream.writeByte(dim);
		stream.writeByte(bitpos);
		stream.writeByte(len);
		stream.writeFloat(a);
		stream.writeFloat(b);
		stream.writeInt(hysteresis);
	}

	public void readObject(DataInput stream) throws IOException {
		alias  = stream.readShort();
		addressIn = stream.readShort();
		bitfield = stream.readByte();
		dim = stream.readByte();
		bitpos = stream.readByte();
		len = stream.readByte();
		a = stream.readFloat();
		b = stream.readFloat();
		hysteresis = stream.readInt();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this)
		.append("alias", alias)
		.append("addressIn", addressIn)
		.append("bitfield", bitfield)
		.append("dim", dim)
		.append("bitpos", bitpos)
		.append("len", len)
		.append("a", a)
		.append("b", b)
		.append("hysteresis", hysteresis)
		.toString();
	}
}
