/*
 * Turns a balance into a Korean-unit label when TnkStyle.AdWall.enableCurrencyFormat is on, and
 * into the plain number otherwise. Units are taken from largest to smallest, each written as its
 * count followed by its unit character.
 */
package com.tnkfactory.ad;

class KoreanAmountFormatter implements AmountFormatter {
	final AdWallStrings owner;
	
	KoreanAmountFormatter(AdWallStrings owner) {
		this.owner = owner;
	}
	
	@Override
	public String format(long balance) {
			StringBuilder label = new StringBuilder();
			// For example, 123456789012345 becomes "123조4567억8901만2345", and 50000 becomes "5만".
			if (TnkStyle.AdWall.enableCurrencyFormat) {
				long jo = 0;
				if (balance >= 1000000000000L) {
					jo = balance / 1000000000000L;
					balance %= 1000000000000L;
					label.append(jo);
					label.append("조");
				}
				
				long eok = 0;
				if (balance >= 100000000L) {
					eok = balance / 100000000L;
					balance %= 100000000L;
					label.append(eok);
					label.append("억");
				}
				
				long man = 0;
				if (balance >= 10000L) {
					man = balance / 10000L;
					balance %= 10000L;
					label.append(man);
					label.append("만");
				}
				
				// a zero remainder is only dropped when a larger unit was written
				if (balance != 0 || label.length() == 0) {
					// A zero or negative balance passes none of the unit checks, so it is written
					// here unchanged, for example "0" or "-5".
					label.append(balance);
				}
				
			} else {
				label.append(balance);
			}
			
			return label.toString();
	}

}
