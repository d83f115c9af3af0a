/*
 * Checks how Banda parses EMV field 55 from pinpad tag data, edits and removes elements,
 * serialises the field again and prefixes it with its length.
 */
package ve.com.megasoft.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BandaCampo55Test {

	@Test
	public void campo55ComoLoArmaBanda() {
		StringBuffer largo = new StringBuffer();
		// 129 repetitions of "AB" give 258 hex characters, that is 129 bytes; that is more than
		// 127, so the length needs the long form 81 81.
		for (int i = 0; i < 129; i++)
			largo.append("AB");
		Banda banda = new Banda("");
		// Del pinpad: 9F27 ARQC, 5F34, AID de credito y un 9F10 de largo en forma larga (81 81)
		banda.createField55("9f2701 80 5F340101 4F07A0000000031010 9F108181" + largo, true);
		assertTrue(banda.isARQC());
		assertEquals('C', banda.getTipoTarjeta());
		assertEquals(largo.toString(), banda.getElementValue("9F10"));

		banda.setElementValue("5F34", "02");
		banda.setElementValue("9C", "00");
		banda.getField55().remove("4F");
		assertNull(banda.getElement("4F"));
		String campo55 = "9F270180" + "5F340102" + "9F108181" + largo + "9C0100";
		assertEquals(campo55, banda.getField55().getString());
		// The finish string is the length of field 55 in decimal characters followed by the field
		// itself; the empty case below gives "000", so the length is padded to three digits.
		assertEquals(campo55.length() + campo55, banda.getFinishEMV());

		Banda vacia = new Banda("");
		vacia.createEmptyField55(true);
		assertEquals("000", vacia.getFinishEMV());
	}
}
