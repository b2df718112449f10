/*
 * Describes a holding register alarm by an alias, an input address and a bit position. Instances
 * come from the Builder returned by b(), and writeObject and readObject exchange the fields as a
 * five-byte record of two shorts followed by one byte.
 */
package com.rv.tools.model.inst;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class HoldingRegisterAlarm implements Serializable {
	private static final long serialVersionUID = 1L;

	public static byte BITFIELD_FIXED_POINT  = 0x01;      // else floating point
	public static byte BITFIELD_IEEE         = 0x04;      // else native machine specific format (might to be also legacy 32/16bits format)
	
	private short alias;
	private short addressIn;
    private byte bitpos;

  	public static Builder b() {
        return new Builder();
    }

    public static class Builder {

        private short alias;
        private short addressIn;
        private byte bitpos;

        /**
         * Fields not set on the builder stay zero in the built alarm.
         */
        public HoldingRegisterAlarm build() {

            HoldingRegisterAlarm target = new HoldingRegisterAlarm();
            target.alias 	   = this.alias;
            target.addressIn   = this.addressIn;
            target.bitpos      = this.bitpos;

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
  		
  		public Builder setBitpos(byte bitpos) {
            this.bitpos = bitpos;
            return this;
        }
    }
  	
	/**
	 * Writes two shorts and then one byte; readObject must mirror this order for the record to
	 * round-trip.
	 */
	public void writeObject(DataOutput stream) throws IOException {
		stream.writeShort(alias);
		stream.writeShort(addressIn);
		stream.writeByte(bitpos);
	}
	
	/**
	 * Overwrites this object's fields in place, so partial input leaves earlier fields already
	 * changed when the EOFException is thrown.
	 */
	public void readObject(DataInput stream) throws IOException{
		alias = stream.readShort();
		addressIn = stream.readShort();
		bitpos = stream.readByte();
	}

	@Override
	public String toString(){
        return new ToStringBuilder(this)
        .append("alias", alias)
        .append("addressIn", addressIn)
        .append("bitpos", bitpos)
        .toString();
    }
}
