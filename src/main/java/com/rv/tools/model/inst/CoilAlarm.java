/*
 * Holds an alarm coil's alias and input address as two shorts, written or read as a four-byte
 * record with alias first.
 */
package com.rv.tools.model.inst;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class CoilAlarm implements Serializable {
	private static final long serialVersionUID = 1L;
	private short alias;
	private short addressIn;
	
	public CoilAlarm(short alias, short addressIn){
	    this.alias = alias;
	    this.addressIn = addressIn;
	}
	
	public void writeObject(DataOutput stream) throws IOException {
		stream.writeShort(alias);
		stream.writeShort(addressIn);
	}
	
	/**
	 * Fills an existing instance in place; field order mirrors writeObject, so changing one
	 * requires changing the other.
	 */
	public void readObject(DataInput stream) throws IOException{
		alias = stream.readShort();
		addressIn = stream.readShort();
	}
	
	@Override
	public String toString(){
        return new ToStringBuilder(this)
        .append("alias", alias)
        .append("addressIn", addressIn)
        .toString();
    }
}
