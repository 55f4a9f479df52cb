/*
 * Builds, from a fixed comma-separated table of countries, a list of display labels and a list of
 * country records, and picks out the record whose two-letter code matches a given string. The
 * constructor does all the work in one pass over the static table, so both outputs keep the
 * table's order: label i and record i describe the same row. After construction the getters only
 * hand back what was built; nothing is recomputed. A match needs the two-letter code column, not
 * the dialing number.
 */
package com.torlerio.whafflock.util;

import java.util.ArrayList;

/**
 * Each instance builds its own label array and record list from the shared static table, so two
 * instances hold separate record objects for the same rows.
 */
public class CountryDetails{

    /**
     * Labels of the form "Name(number)", one per table row in table order, e.g. "Afghanistan(93)";
     * position i here matches position i of getTotalList(), so a position chosen from these labels
     * can fetch its record directly.
     */
    public String[] mShowArray;

    /**
     * Records in table order, one per row; getTotalList() returns this same list object, so a
     * caller's changes to it are seen here.
     */
    private ArrayList<CountyInformation> mInfomations;
    /**
     * Record whose third column equals the constructor argument; stays null when no row matches.
     */
    private CountyInformation mCurrentISOInfomation;

    /**
     * The argument is compared with the third field, the two-letter code, e.g. "KR" selects the
     * South Korea row, while a dialing number such as "82" matches nothing.
     */
    public CountryDetails(String currentNumber){
        // A null argument becomes an empty string, which matches no row since every row's third
        // field is non-empty, so the current record stays null.
        if(currentNumber == null) currentNumber = "";

        mInfomations = new ArrayList<CountyInformation>();
        // Sized from the table so each row gets exactly one label slot; index walks it in step
        // with the loop.
        mShowArray = new String[country.length];
        int index = 0;
        for (String temp : country) {
            // Splitting on commas gives exactly four fields per row only because no name in the
            // table contains a comma; a name with a comma would shift the fields of that row.
            String[] detail = temp.split(",");
            // Example: "Saint Vincent and the Grenadines,1-784,VC,VCT" gives "Saint Vincent and
            // the Grenadines(1-784)"; the number stays text, so a hyphenated code survives.
            mShowArray[index] = String.format("%s(%s)", detail[0], detail[1]);
            CountyInformation info = new CountyInformation(detail[0], detail[1], detail[2], detail[3]);
            // There is no break: the loop must finish to fill both lists, and if two rows shared a
            // code the later one would win.
            if(detail[2].equals(currentNumber)){
                mCurrentISOInfomation = info;
            }
            // Every row is added whether or not it matched, so the matched record also sits in the
            // full list at its label's position.
            mInfomations.add(info);
            index++;
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<CountyInformation> getTotalList(){
        return mInfomations;
    }

    /**
     * Null when the constructor's argument matched no row's two-letter code.
     */
    public CountyInformation getCurrentInfomation(){
        return mCurrentISOInfomation;
    }


    /**
     * Holder for one table row; the fields are public and mutable and take the split text as is,
     * with no trimming or checks.
     */
    public static class CountyInformation{
        public String name;
        /**
         * Dialing code as text, e.g. "1" for both Canada and United States, or "1-784"; several
         * rows share a value, so it cannot identify a country alone.
         */
        public String countryNumber;
        /**
         * Two-letter code from the third column; the field matched against the constructor
         * argument.
         */
        public String countryISO2Chr;
        public String countryISO;


        public CountyInformation(String name, String countryNumber, String countryISO2Chr, String countryISO){
            this.name = name;
            this.countryNumber = countryNumber;
            this.countryISO2Chr = countryISO2Chr;
            this.countryISO = countryISO;
        }

    }



    /**
     * Each entry is "name,dialing code,two-letter code,three-letter code"; this order sets the
     * order of labels and records, and changes to this public static array affect instances built
     * afterwards.
     */
    public static String[] country =
            {
                    "Afghanistan,93,AF,AFG",
                    "Albania,355,AL,ALB",
                    "Algeria,213,DZ,DZA",
                    "Andorra,376,AD,AND",
                    "Angola,244,AO,AGO",
                    "Antarctica,672,AQ,ATA",
                    "Argentina,54,AR,ARG",
                    "Armenia,374,AM,ARM",
                    "Aruba,297,AW,ABW",
                    "Australia,61,AU,AUS",
                    "Austria,43,AT,AUT",
                    "Azerbaijan,994,AZ,AZE",
                    "Bahrain,973,BH,BHR",
                    "Bangladesh,880,BD,BGD",
                    "Belarus,375,BY,BLR",
                    "Belgium,32,BE,BEL",
                    "Belize,501,BZ,BLZ",
                    "Benin,229,BJ,BEN",
                    "Bhutan,975,BT,BTN",
                    "Bolivia,591,BO,BOL",
                    "Bosnia and Herzegovina,387,BA,BIH",
                    "Botswana,267,BW,BWA",
                    "Brazil,55,BR,BRA",
                    "British Indian Ocean Territory,246,IO,IOT",
                    "Brunei,673,BN,BRN",
                    "Bulgaria,359,BG,BGR",
                    "Burkina Faso,226,BF,BFA",
                    "Burundi,257,BI,BDI",
                    "Cambodia,855,KH,KHM",
                    "Cameroon,237,CM,CMR",
                    "Canada,1,CA,CAN",
                    "Cape Verde,238,CV,CPV",
                    "Central African Republic,236,CF,CAF",
                    "Chad,235,TD,TCD",
                    "Chile,56,CL,CHL",
                    "China,86,CN,CHN",
                    "Christmas Island,61,CX,CXR",
                    "Cocos Islands,61,CC,CCK",
                    "Colombia,57,CO,COL",
                    "Comoros,269,KM,COM",
                    "Cook Islands,682,CK,COK",
                    "Costa Rica,506,CR,CRI",
                    "Croatia,385,HR,HRV",
                    "Cuba,53,CU,CUB",
                    "Curacao,599,CW,CUW",
                    "Cyprus,357,CY,CYP",
                    "Czech Republic,420,CZ,CZE",
                    "Democratic Republic of the Congo,243,CD,COD",
                    "Denmark,45,DK,DNK",
                    "Djibouti,253,DJ,DJI",
                    "East Timor,670,TL,TLS",
                    "Ecuador,593,EC,ECU",
                    "Egypt,20,EG,EGY",
                    "El Salvador,503,SV,SLV",
                    "Equatorial Guinea,240,GQ,GNQ",
                    "Eritrea,291,ER,ERI",
                    "Estonia,372,EE,EST",
                    "Ethiopia,251,ET,ETH",
                    "Falkland Islands,500,FK,FLK",
                    "Faroe Islands,298,FO,FRO",
                    "Fiji,679,FJ,FJI",
                    "Finland,358,FI,FIN",
                    "France,33,FR,FRA",
                    "French Polynesia,689,PF,PYF",
                    "Gabon,241,GA,GAB",
                    "Gambia,220,GM,GMB",
                    "Georgia,995,GE,GEO",
                    "Germany,49,DE,DEU",
                    "Ghana,233,GH,GHA",
                    "Gibraltar,350,GI,GIB",
                    "Greece,30,GR,GRC",
                    "Greenland,299,GL,GRL",
                    "Guatemala,502,GT,GTM",
                    "Guinea,224,GN,GIN",
                    "Guyana,592,GY,GUY",
                    "Haiti,509,HT,HTI",
                    "Honduras,504,HN,HND",
                    "Hong Kong,852,HK,HKG",
                    "Hungary,36,HU,HUN",
                    "Iceland,354,IS,ISL",
                    "India,91,IN,IND",
                    "Indonesia,62,ID,IDN",
                    "Iran,98,IR,IRN",
                    "Iraq,964,IQ,IRQ",
                    "Ireland,353,IE,IRL",
                    "Israel,972,IL,ISR",
                    "Italy,39,IT,ITA",
                    "Ivory Coast,225,CI,CIV",
                    "Japan,81,JP,JPN",
                    "Jordan,962,JO,JOR",
                    "Kazakhstan,7,KZ,KAZ",
                    "Kenya,254,KE,KEN",
                    "Kiribati,686,KI,KIR",
                    "Kosovo,383,XK,XKX",
                    "Kuwait,965,KW,KWT",
                    "Kyrgyzstan,996,KG,KGZ",
                    "Laos,856,LA,LAO",
                    "Latvia,371,LV,LVA",
                    "Lebanon,961,LB,LBN",
                    "Lesotho,266,LS,LSO",
                    "Liberia,231,LR,LBR",
                    "Libya,218,LY,LBY",
                    "Liechtenstein,423,LI,LIE",
                    "Lithuania,370,LT,LTU",
                    "Luxembourg,352,LU,LUX",
                    "Macao,853,MO,MAC",
                    "Macedonia,389,MK,MKD",
                    "Madagascar,261,MG,MDG",
                    "Malawi,265,MW,MWI",
                    "Malaysia,60,MY,MYS",
                    "Maldives,960,MV,MDV",
                    "Mali,223,ML,MLI",
                    "Malta,356,MT,MLT",
                    "Marshall Islands,692,MH,MHL",
                    "Mauritania,222,MR,MRT",
                    "Mauritius,230,MU,MUS",
                    "Mayotte,262,YT,MYT",
                    "Mexico,52,MX,MEX",
                    "Micronesia,691,FM,FSM",
                    "Moldova,373,MD,MDA",
                    "Monaco,377,MC,MCO",
                    "Mongolia,976,MN,MNG",
                    "Montenegro,382,ME,MNE",
                    "Morocco,212,MA,MAR",
                    "Mozambique,258,MZ,MOZ",
                    "Myanmar,95,MM,MMR",
                    "Namibia,264,NA,NAM",
                    "Nauru,674,NR,NRU",
                    "Nepal,977,NP,NPL",
                    "Netherlands,31,NL,NLD",
                    "Netherlands Antilles,599,AN,ANT",
                    "New Caledonia,687,NC,NCL",
                    "New Zealand,64,NZ,NZL",
                    "Nicaragua,505,NI,NIC",
                    "Niger,227,NE,NER",
                    "Nigeria,234,NG,NGA",
                    "Niue,683,NU,NIU",
                    "North Korea,850,KP,PRK",
                    "Norway,47,NO,NOR",
                    "Oman,968,OM,OMN",
                    "Pakistan,92,PK,PAK",
                    "Palau,680,PW,PLW",
                    "Palestine,970,PS,PSE",
                    "Panama,507,PA,PAN",
                    "Papua New Guinea,675,PG,PNG",
                    "Paraguay,595,PY,PRY",
                    "Peru,51,PE,PER",
                    "Philippines,63,PH,PHL",
                    "Pitcairn,64,PN,PCN",
                    "Poland,48,PL,POL",
                    "Portugal,351,PT,PRT",
                    "Qatar,974,QA,QAT",
                    "Republic of the Congo,242,CG,COG",
                    "Reunion,262,RE,REU",
                    "Romania,40,RO,ROU",
                    "Russia,7,RU,RUS",
                    "Rwanda,250,RW,RWA",
                    "Saint Barthelemy,590,BL,BLM",
                    "Saint Helena,290,SH,SHN",
                    "Saint Martin,590,MF,MAF",
                    "Saint Pierre and Miquelon,508,PM,SPM",
                    "Saint Vincent and the Grenadines,1-784,VC,VCT",
                    "Samoa,685,WS,WSM",
                    "San Marino,378,SM,SMR",
                    "Sao Tome and Principe,239,ST,STP",
                    "Saudi Arabia,966,SA,SAU",
                    "Senegal,221,SN,SEN",
                    "Serbia,381,RS,SRB",
                    "Seychelles,248,SC,SYC",
                    "Sierra Leone,232,SL,SLE",
                    "Singapore,65,SG,SGP",
                    "Slovakia,421,SK,SVK",
                    "Slovenia,386,SI,SVN",
                    "Solomon Islands,677,SB,SLB",
                    "Somalia,252,SO,SOM",
                    "South Africa,27,ZA,ZAF",
                    "South Korea,82,KR,KOR",
                    "South Sudan,211,SS,SSD",
                    "Spain,34,ES,ESP",
                    "Sri Lanka,94,LK,LKA",
                    "Sudan,249,SD,SDN",
                    "Suriname,597,SR,SUR",
                    "Svalbard and Jan Mayen,47,SJ,SJM",
                    "Swaziland,268,SZ,SWZ",
                    "Sweden,46,SE,SWE",
                    "Switzerland,41,CH,CHE",
                    "Syria,963,SY,SYR",
                    "Taiwan,886,TW,TWN",
                    "Tajikistan,992,TJ,TJK",
                    "Tanzania,255,TZ,TZA",
                    "Thailand,66,TH,THA",
                    "Togo,228,TG,TGO",
                    "Tokelau,690,TK,TKL",
                    "Tonga,676,TO,TON",
                    "Tunisia,216,TN,TUN",
                    "Turkey,90,TR,TUR",
                    "Turkmenistan,993,TM,TKM",
                    "Tuvalu,688,TV,TUV",
                    "Uganda,256,UG,UGA",
                    "Ukraine,380,UA,UKR",
                    "United Arab Emirates,971,AE,ARE",
                    "United Kingdom,44,GB,GBR",
                    "United States,1,US,USA",
                    "Uruguay,598,UY,URY",
                    "Uzbekistan,998,UZ,UZB",
                    "Vanuatu,678,VU,VUT",
                    "Vatican,379,VA,VAT",
                    "Venezuela,58,VE,VEN",
                    "Vietnam,84,VN,VNM",
                    "Wallis and Futuna,681,WF,WLF",
                    "Western Sahara,212,EH,ESH",
                    "Yemen,967,YE,YEM",
                    "Zambia,260,ZM,ZMB",
                    "Zimbabwe,263,ZW,ZWE"
            };

}
