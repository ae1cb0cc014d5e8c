package com.branonor.modbusutilities.configuration.support;

import com.branonor.modbusutilities.configuration.point.BAiPoint;

import javax.baja.sys.BComponent;

/**
 * This interface defines the methods an AI configuration can use to
 * check and write the characteristics of its points.
 */
public interface CharacteristicSupport
{
	
	/**
	 * Takes a BAiPoint, while writeCharacteristicOf accepts any BComponent. Implementations decide
	 * which set points they handle.
	 */
	boolean isCharacteristicModifiedOf( BAiPoint setPoint );
	
	void writeCharacteristicOf( BComponent setPoint );
	
	void writeCharacteristics();

}
