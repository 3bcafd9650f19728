package com.renvevan.vnfs.reconstruction.app.ipprobe;

import java.util.Hashtable;

public class GMTVsArea {


    private String countryCode;
    private String countryName;
    private String areaName;
    private String gmt;

    public String getCountryCode() {
        return countryCode;
    }


    public String getCountryName() {
        return countryName;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getGmt() {
        return gmt;
    }


    private static String db =
            "AF \tAfghanistan \tAsia/Kabul \tUTC +04:30\n" +
                    "AX \tAland Islands \tEurope/Mariehamn \tUTC +03:00\n" +
                    "AL \tAlbania \tEurope/Tirane \tUTC +02:00\n" +
                    "DZ \tAlgeria \tAfrica/Algiers \tUTC +01:00\n" +
                    "AS \tAmerican Samoa \tPacific/Pago_Pago \tUTC -11:00\n" +
                    "AD \tAndorra \tEurope/Andorra \tUTC +02:00\n" +
                    "AO \tAngola \tAfrica/Luanda \tUTC +01:00\n" +
                    "AI \tAnguilla \tAmerica/Anguilla \tUTC -04:00\n" +
                    "AQ \tAntarctica \tAntarctica/Casey \tUTC +08:00\n" +
                    "AQ \tAntarctica \tAntarctica/Davis \tUTC +07:00\n" +
                    "AQ \tAntarctica \tAntarctica/DumontDUrville \tUTC +10:00\n" +
                    "AQ \tAntarctica \tAntarctica/Mawson \tUTC +05:00\n" +
                    "AQ \tAntarctica \tAntarctica/McMurdo \tUTC +12:00\n" +
                    "AQ \tAntarctica \tAntarctica/Palmer \tUTC -03:00\n" +
                    "AQ \tAntarctica \tAntarctica/Rothera \tUTC -03:00\n" +
                    "AQ \tAntarctica \tAntarctica/Syowa \tUTC +03:00\n" +
                    "AQ \tAntarctica \tAntarctica/Troll \tUTC +02:00\n" +
                    "AQ \tAntarctica \tAntarctica/Vostok \tUTC +06:00\n" +
                    "AG \tAntigua and Barbuda \tAmerica/Antigua \tUTC -04:00\n" +
                    "AR \tArgentina \tAmerica/Argentina/Buenos_Aires \tUTC -03:00\n" +
                    "AR \tArgentina \tAmerica/Argentina/Catamarca \tUTC -03:00\n" +
                    "AR \tArgentina \tAmerica/Argentina/Cordoba \tUTC -03:00\n" +
                    "AR \tArgentina \tAmerica/Argentina/Jujuy \tUTC -03:00\n" +
                    "AR \tArgentina \tAmerica/Argentina/La_Rioja \tUTC -03:00\n" +
                    "AR \tArgentina \tAmerica/Argentina/Mendoza \tUTC -03:00\n" +
                    "AR \tArgentina \tAmerica/Argentina/Rio_Gallegos \tUTC -03:00\n" +
                    "AR \tArgentina \tAmerica/Argentina/Salta \tUTC -03:00\n" +
                    "AR \tArgentina \tAmerica/Argentina/San_Juan \tUTC -03:00\n" +
                    "AR \tArgentina \tAmerica/Argentina/San_Luis \tUTC -03:00\n" +
                    "AR \tArgentina \tAmerica/Argentina/Tucuman \tUTC -03:00\n" +
                    "AR \tArgentina \tAmerica/Argentina/Ushuaia \tUTC -03:00\n" +
                    "AM \tArmenia \tAsia/Yerevan \tUTC +04:00\n" +
                    "AW \tAruba \tAmerica/Aruba \tUTC -04:00\n" +
                    "AU \tAustralia \tAntarctica/Macquarie \tUTC +11:00\n" +
                    "AU \tAustralia \tAustralia/Adelaide \tUTC +09:30\n" +
                    "AU \tAustralia \tAustralia/Brisbane \tUTC +10:00\n" +
                    "AU \tAustralia \tAustralia/Broken_Hill \tUTC +09:30\n" +
                    "AU \tAustralia \tAustralia/Currie \tUTC +10:00\n" +
                    "AU \tAustralia \tAustralia/Darwin \tUTC +09:30\n" +
                    "AU \tAustralia \tAustralia/Eucla \tUTC +08:45\n" +
                    "AU \tAustralia \tAustralia/Hobart \tUTC +10:00\n" +
                    "AU \tAustralia \tAustralia/Lindeman \tUTC +10:00\n" +
                    "AU \tAustralia \tAustralia/Lord_Howe \tUTC +10:30\n" +
                    "AU \tAustralia \tAustralia/Melbourne \tUTC +10:00\n" +
                    "AU \tAustralia \tAustralia/Perth \tUTC +08:00\n" +
                    "AU \tAustralia \tAustralia/Sydney \tUTC +10:00\n" +
                    "AT \tAustria \tEurope/Vienna \tUTC +02:00\n" +
                    "AZ \tAzerbaijan \tAsia/Baku \tUTC +04:00\n" +
                    "BS \tBahamas \tAmerica/Nassau \tUTC -04:00\n" +
                    "BH \tBahrain \tAsia/Bahrain \tUTC +03:00\n" +
                    "BD \tBangladesh \tAsia/Dhaka \tUTC +06:00\n" +
                    "BB \tBarbados \tAmerica/Barbados \tUTC -04:00\n" +
                    "BY \tBelarus \tEurope/Minsk \tUTC +03:00\n" +
                    "BE \tBelgium \tEurope/Brussels \tUTC +02:00\n" +
                    "BZ \tBelize \tAmerica/Belize \tUTC -06:00\n" +
                    "BJ \tBenin \tAfrica/Porto-Novo \tUTC +01:00\n" +
                    "BM \tBermuda \tAtlantic/Bermuda \tUTC -03:00\n" +
                    "BT \tBhutan \tAsia/Thimphu \tUTC +06:00\n" +
                    "BO \tBolivia \tAmerica/La_Paz \tUTC -04:00\n" +
                    "BQ \tBonaire, Saint Eustatius and Saba \tAmerica/Kralendijk \tUTC -04:00\n" +
                    "BA \tBosnia and Herzegovina \tEurope/Sarajevo \tUTC +02:00\n" +
                    "BW \tBotswana \tAfrica/Gaborone \tUTC +02:00\n" +
                    "BR \tBrazil \tAmerica/Araguaina \tUTC -03:00\n" +
                    "BR \tBrazil \tAmerica/Bahia \tUTC -03:00\n" +
                    "BR \tBrazil \tAmerica/Belem \tUTC -03:00\n" +
                    "BR \tBrazil \tAmerica/Boa_Vista \tUTC -04:00\n" +
                    "BR \tBrazil \tAmerica/Campo_Grande \tUTC -04:00\n" +
                    "BR \tBrazil \tAmerica/Cuiaba \tUTC -04:00\n" +
                    "BR \tBrazil \tAmerica/Eirunepe \tUTC -05:00\n" +
                    "BR \tBrazil \tAmerica/Fortaleza \tUTC -03:00\n" +
                    "BR \tBrazil \tAmerica/Maceio \tUTC -03:00\n" +
                    "BR \tBrazil \tAmerica/Manaus \tUTC -04:00\n" +
                    "BR \tBrazil \tAmerica/Noronha \tUTC -02:00\n" +
                    "BR \tBrazil \tAmerica/Porto_Velho \tUTC -04:00\n" +
                    "BR \tBrazil \tAmerica/Recife \tUTC -03:00\n" +
                    "BR \tBrazil \tAmerica/Rio_Branco \tUTC -05:00\n" +
                    "BR \tBrazil \tAmerica/Santarem \tUTC -03:00\n" +
                    "BR \tBrazil \tAmerica/Sao_Paulo \tUTC -03:00\n" +
                    "IO \tBritish Indian Ocean Territory \tIndian/Chagos \tUTC +06:00\n" +
                    "VG \tBritish Virgin Islands \tAmerica/Tortola \tUTC -04:00\n" +
                    "BN \tBrunei \tAsia/Brunei \tUTC +08:00\n" +
                    "BG \tBulgaria \tEurope/Sofia \tUTC +03:00\n" +
                    "BF \tBurkina Faso \tAfrica/Ouagadougou \tUTC\n" +
                    "BI \tBurundi \tAfrica/Bujumbura \tUTC +02:00\n" +
                    "KH \tCambodia \tAsia/Phnom_Penh \tUTC +07:00\n" +
                    "CM \tCameroon \tAfrica/Douala \tUTC +01:00\n" +
                    "CA \tCanada \tAmerica/Atikokan \tUTC -05:00\n" +
                    "CA \tCanada \tAmerica/Blanc-Sablon \tUTC -04:00\n" +
                    "CA \tCanada \tAmerica/Cambridge_Bay \tUTC -06:00\n" +
                    "CA \tCanada \tAmerica/Creston \tUTC -07:00\n" +
                    "CA \tCanada \tAmerica/Dawson \tUTC -07:00\n" +
                    "CA \tCanada \tAmerica/Dawson_Creek \tUTC -07:00\n" +
                    "CA \tCanada \tAmerica/Edmonton \tUTC -06:00\n" +
                    "CA \tCanada \tAmerica/Fort_Nelson \tUTC -07:00\n" +
                    "CA \tCanada \tAmerica/Glace_Bay \tUTC -03:00\n" +
                    "CA \tCanada \tAmerica/Goose_Bay \tUTC -03:00\n" +
                    "CA \tCanada \tAmerica/Halifax \tUTC -03:00\n" +
                    "CA \tCanada \tAmerica/Inuvik \tUTC -06:00\n" +
                    "CA \tCanada \tAmerica/Iqaluit \tUTC -04:00\n" +
                    "CA \tCanada \tAmerica/Moncton \tUTC -03:00\n" +
                    "CA \tCanada \tAmerica/Nipigon \tUTC -04:00\n" +
                    "CA \tCanada \tAmerica/Pangnirtung \tUTC -04:00\n" +
                    "CA \tCanada \tAmerica/Rainy_River \tUTC -05:00\n" +
                    "CA \tCanada \tAmerica/Rankin_Inlet \tUTC -05:00\n" +
                    "CA \tCanada \tAmerica/Regina \tUTC -06:00\n" +
                    "CA \tCanada \tAmerica/Resolute \tUTC -05:00\n" +
                    "CA \tCanada \tAmerica/St_Johns \tUTC -02:30\n" +
                    "CA \tCanada \tAmerica/Swift_Current \tUTC -06:00\n" +
                    "CA \tCanada \tAmerica/Thunder_Bay \tUTC -04:00\n" +
                    "CA \tCanada \tAmerica/Toronto \tUTC -04:00\n" +
                    "CA \tCanada \tAmerica/Vancouver \tUTC -07:00\n" +
                    "CA \tCanada \tAmerica/Whitehorse \tUTC -07:00\n" +
                    "CA \tCanada \tAmerica/Winnipeg \tUTC -05:00\n" +
                    "CA \tCanada \tAmerica/Yellowknife \tUTC -06:00\n" +
                    "CV \tCape Verde \tAtlantic/Cape_Verde \tUTC -01:00\n" +
                    "KY \tCayman Islands \tAmerica/Cayman \tUTC -05:00\n" +
                    "CF \tCentral African Republic \tAfrica/Bangui \tUTC +01:00\n" +
                    "TD \tChad \tAfrica/Ndjamena \tUTC +01:00\n" +
                    "CL \tChile \tAmerica/Punta_Arenas \tUTC -03:00\n" +
                    "CL \tChile \tAmerica/Santiago \tUTC -04:00\n" +
                    "CL \tChile \tPacific/Easter \tUTC -06:00\n" +
                    "CN \tChina \tAsia/Shanghai \tUTC +08:00\n" +
                    "CN \tChina \tAsia/Urumqi \tUTC +06:00\n" +
                    "CX \tChristmas Island \tIndian/Christmas \tUTC +07:00\n" +
                    "CC \tCocos Islands \tIndian/Cocos \tUTC +06:30\n" +
                    "CO \tColombia \tAmerica/Bogota \tUTC -05:00\n" +
                    "KM \tComoros \tIndian/Comoro \tUTC +03:00\n" +
                    "CK \tCook Islands \tPacific/Rarotonga \tUTC -10:00\n" +
                    "CR \tCosta Rica \tAmerica/Costa_Rica \tUTC -06:00\n" +
                    "HR \tCroatia \tEurope/Zagreb \tUTC +02:00\n" +
                    "CU \tCuba \tAmerica/Havana \tUTC -04:00\n" +
                    "CW \tCuraçao \tAmerica/Curacao \tUTC -04:00\n" +
                    "CY \tCyprus \tAsia/Famagusta \tUTC +03:00\n" +
                    "CY \tCyprus \tAsia/Nicosia \tUTC +03:00\n" +
                    "CZ \tCzech Republic \tEurope/Prague \tUTC +02:00\n" +
                    "CD \tDemocratic Republic of the Congo \tAfrica/Kinshasa \tUTC +01:00\n" +
                    "CD \tDemocratic Republic of the Congo \tAfrica/Lubumbashi \tUTC +02:00\n" +
                    "DK \tDenmark \tEurope/Copenhagen \tUTC +02:00\n" +
                    "DJ \tDjibouti \tAfrica/Djibouti \tUTC +03:00\n" +
                    "DM \tDominica \tAmerica/Dominica \tUTC -04:00\n" +
                    "DO \tDominican Republic \tAmerica/Santo_Domingo \tUTC -04:00\n" +
                    "TL \tEast Timor \tAsia/Dili \tUTC +09:00\n" +
                    "EC \tEcuador \tAmerica/Guayaquil \tUTC -05:00\n" +
                    "EC \tEcuador \tPacific/Galapagos \tUTC -06:00\n" +
                    "EG \tEgypt \tAfrica/Cairo \tUTC +02:00\n" +
                    "SV \tEl Salvador \tAmerica/El_Salvador \tUTC -06:00\n" +
                    "GQ \tEquatorial Guinea \tAfrica/Malabo \tUTC +01:00\n" +
                    "ER \tEritrea \tAfrica/Asmara \tUTC +03:00\n" +
                    "EE \tEstonia \tEurope/Tallinn \tUTC +03:00\n" +
                    "ET \tEthiopia \tAfrica/Addis_Ababa \tUTC +03:00\n" +
                    "FK \tFalkland Islands \tAtlantic/Stanley \tUTC -03:00\n" +
                    "FO \tFaroe Islands \tAtlantic/Faroe \tUTC +01:00\n" +
                    "FJ \tFiji \tPacific/Fiji \tUTC +12:00\n" +
                    "FI \tFinland \tEurope/Helsinki \tUTC +03:00\n" +
                    "FR \tFrance \tEurope/Paris \tUTC +02:00\n" +
                    "GF \tFrench Guiana \tAmerica/Cayenne \tUTC -03:00\n" +
                    "PF \tFrench Polynesia \tPacific/Gambier \tUTC -09:00\n" +
                    "PF \tFrench Polynesia \tPacific/Marquesas \tUTC -09:30\n" +
                    "PF \tFrench Polynesia \tPacific/Tahiti \tUTC -10:00\n" +
                    "TF \tFrench Southern Territories \tIndian/Kerguelen \tUTC +05:00\n" +
                    "GA \tGabon \tAfrica/Libreville \tUTC +01:00\n" +
                    "GM \tGambia \tAfrica/Banjul \tUTC\n" +
                    "GE \tGeorgia \tAsia/Tbilisi \tUTC +04:00\n" +
                    "DE \tGermany \tEurope/Berlin \tUTC +02:00\n" +
                    "DE \tGermany \tEurope/Busingen \tUTC +02:00\n" +
                    "GH \tGhana \tAfrica/Accra \tUTC\n" +
                    "GI \tGibraltar \tEurope/Gibraltar \tUTC +02:00\n" +
                    "GR \tGreece \tEurope/Athens \tUTC +03:00\n" +
                    "GL \tGreenland \tAmerica/Danmarkshavn \tUTC\n" +
                    "GL \tGreenland \tAmerica/Godthab \tUTC -02:00\n" +
                    "GL \tGreenland \tAmerica/Scoresbysund \tUTC\n" +
                    "GL \tGreenland \tAmerica/Thule \tUTC -03:00\n" +
                    "GD \tGrenada \tAmerica/Grenada \tUTC -04:00\n" +
                    "GP \tGuadeloupe \tAmerica/Guadeloupe \tUTC -04:00\n" +
                    "GU \tGuam \tPacific/Guam \tUTC +10:00\n" +
                    "GT \tGuatemala \tAmerica/Guatemala \tUTC -06:00\n" +
                    "GG \tGuernsey \tEurope/Guernsey \tUTC +01:00\n" +
                    "GN \tGuinea \tAfrica/Conakry \tUTC\n" +
                    "GW \tGuinea-Bissau \tAfrica/Bissau \tUTC\n" +
                    "GY \tGuyana \tAmerica/Guyana \tUTC -04:00\n" +
                    "HT \tHaiti \tAmerica/Port-au-Prince \tUTC -04:00\n" +
                    "HN \tHonduras \tAmerica/Tegucigalpa \tUTC -06:00\n" +
                    "HK \tHong Kong \tAsia/Hong_Kong \tUTC +08:00\n" +
                    "HU \tHungary \tEurope/Budapest \tUTC +02:00\n" +
                    "IS \tIceland \tAtlantic/Reykjavik \tUTC\n" +
                    "IN \tIndia \tAsia/Kolkata \tUTC +05:30\n" +
                    "ID \tIndonesia \tAsia/Jakarta \tUTC +07:00\n" +
                    "ID \tIndonesia \tAsia/Jayapura \tUTC +09:00\n" +
                    "ID \tIndonesia \tAsia/Makassar \tUTC +08:00\n" +
                    "ID \tIndonesia \tAsia/Pontianak \tUTC +07:00\n" +
                    "IR \tIran \tAsia/Tehran \tUTC +04:30\n" +
                    "IQ \tIraq \tAsia/Baghdad \tUTC +03:00\n" +
                    "IE \tIreland \tEurope/Dublin \tUTC +01:00\n" +
                    "IM \tIsle of Man \tEurope/Isle_of_Man \tUTC +01:00\n" +
                    "IL \tIsrael \tAsia/Jerusalem \tUTC +03:00\n" +
                    "IT \tItaly \tEurope/Rome \tUTC +02:00\n" +
                    "CI \tIvory Coast \tAfrica/Abidjan \tUTC\n" +
                    "JM \tJamaica \tAmerica/Jamaica \tUTC -05:00\n" +
                    "JP \tJapan \tAsia/Tokyo \tUTC +09:00\n" +
                    "JE \tJersey \tEurope/Jersey \tUTC +01:00\n" +
                    "JO \tJordan \tAsia/Amman \tUTC +03:00\n" +
                    "KZ \tKazakhstan \tAsia/Almaty \tUTC +06:00\n" +
                    "KZ \tKazakhstan \tAsia/Aqtau \tUTC +05:00\n" +
                    "KZ \tKazakhstan \tAsia/Aqtobe \tUTC +05:00\n" +
                    "KZ \tKazakhstan \tAsia/Atyrau \tUTC +05:00\n" +
                    "KZ \tKazakhstan \tAsia/Oral \tUTC +05:00\n" +
                    "KZ \tKazakhstan \tAsia/Qyzylorda \tUTC +06:00\n" +
                    "KE \tKenya \tAfrica/Nairobi \tUTC +03:00\n" +
                    "KI \tKiribati \tPacific/Enderbury \tUTC +13:00\n" +
                    "KI \tKiribati \tPacific/Kiritimati \tUTC +14:00\n" +
                    "KI \tKiribati \tPacific/Tarawa \tUTC +12:00\n" +
                    "KW \tKuwait \tAsia/Kuwait \tUTC +03:00\n" +
                    "KG \tKyrgyzstan \tAsia/Bishkek \tUTC +06:00\n" +
                    "LA \tLaos \tAsia/Vientiane \tUTC +07:00\n" +
                    "LV \tLatvia \tEurope/Riga \tUTC +03:00\n" +
                    "LB \tLebanon \tAsia/Beirut \tUTC +03:00\n" +
                    "LS \tLesotho \tAfrica/Maseru \tUTC +02:00\n" +
                    "LR \tLiberia \tAfrica/Monrovia \tUTC\n" +
                    "LY \tLibya \tAfrica/Tripoli \tUTC +02:00\n" +
                    "LI \tLiechtenstein \tEurope/Vaduz \tUTC +02:00\n" +
                    "LT \tLithuania \tEurope/Vilnius \tUTC +03:00\n" +
                    "LU \tLuxembourg \tEurope/Luxembourg \tUTC +02:00\n" +
                    "MO \tMacao \tAsia/Macau \tUTC +08:00\n" +
                    "MK \tMacedonia \tEurope/Skopje \tUTC +02:00\n" +
                    "MG \tMadagascar \tIndian/Antananarivo \tUTC +03:00\n" +
                    "MW \tMalawi \tAfrica/Blantyre \tUTC +02:00\n" +
                    "MY \tMalaysia \tAsia/Kuala_Lumpur \tUTC +08:00\n" +
                    "MY \tMalaysia \tAsia/Kuching \tUTC +08:00\n" +
                    "MV \tMaldives \tIndian/Maldives \tUTC +05:00\n" +
                    "ML \tMali \tAfrica/Bamako \tUTC\n" +
                    "MT \tMalta \tEurope/Malta \tUTC +02:00\n" +
                    "MH \tMarshall Islands \tPacific/Kwajalein \tUTC +12:00\n" +
                    "MH \tMarshall Islands \tPacific/Majuro \tUTC +12:00\n" +
                    "MQ \tMartinique \tAmerica/Martinique \tUTC -04:00\n" +
                    "MR \tMauritania \tAfrica/Nouakchott \tUTC\n" +
                    "MU \tMauritius \tIndian/Mauritius \tUTC +04:00\n" +
                    "YT \tMayotte \tIndian/Mayotte \tUTC +03:00\n" +
                    "MX \tMexico \tAmerica/Bahia_Banderas \tUTC -05:00\n" +
                    "MX \tMexico \tAmerica/Cancun \tUTC -05:00\n" +
                    "MX \tMexico \tAmerica/Chihuahua \tUTC -06:00\n" +
                    "MX \tMexico \tAmerica/Hermosillo \tUTC -07:00\n" +
                    "MX \tMexico \tAmerica/Matamoros \tUTC -05:00\n" +
                    "MX \tMexico \tAmerica/Mazatlan \tUTC -06:00\n" +
                    "MX \tMexico \tAmerica/Merida \tUTC -05:00\n" +
                    "MX \tMexico \tAmerica/Mexico_City \tUTC -05:00\n" +
                    "MX \tMexico \tAmerica/Monterrey \tUTC -05:00\n" +
                    "MX \tMexico \tAmerica/Ojinaga \tUTC -06:00\n" +
                    "MX \tMexico \tAmerica/Tijuana \tUTC -07:00\n" +
                    "FM \tMicronesia \tPacific/Chuuk \tUTC +10:00\n" +
                    "FM \tMicronesia \tPacific/Kosrae \tUTC +11:00\n" +
                    "FM \tMicronesia \tPacific/Pohnpei \tUTC +11:00\n" +
                    "MD \tMoldova \tEurope/Chisinau \tUTC +03:00\n" +
                    "MC \tMonaco \tEurope/Monaco \tUTC +02:00\n" +
                    "MN \tMongolia \tAsia/Choibalsan \tUTC +08:00\n" +
                    "MN \tMongolia \tAsia/Hovd \tUTC +07:00\n" +
                    "MN \tMongolia \tAsia/Ulaanbaatar \tUTC +08:00\n" +
                    "ME \tMontenegro \tEurope/Podgorica \tUTC +02:00\n" +
                    "MS \tMontserrat \tAmerica/Montserrat \tUTC -04:00\n" +
                    "MA \tMorocco \tAfrica/Casablanca \tUTC\n" +
                    "MZ \tMozambique \tAfrica/Maputo \tUTC +02:00\n" +
                    "MM \tMyanmar \tAsia/Yangon \tUTC +06:30\n" +
                    "NA \tNamibia \tAfrica/Windhoek \tUTC +02:00\n" +
                    "NR \tNauru \tPacific/Nauru \tUTC +12:00\n" +
                    "NP \tNepal \tAsia/Kathmandu \tUTC +05:45\n" +
                    "NL \tNetherlands \tEurope/Amsterdam \tUTC +02:00\n" +
                    "NC \tNew Caledonia \tPacific/Noumea \tUTC +11:00\n" +
                    "NZ \tNew Zealand \tPacific/Auckland \tUTC +12:00\n" +
                    "NZ \tNew Zealand \tPacific/Chatham \tUTC +12:45\n" +
                    "NI \tNicaragua \tAmerica/Managua \tUTC -06:00\n" +
                    "NE \tNiger \tAfrica/Niamey \tUTC +01:00\n" +
                    "NG \tNigeria \tAfrica/Lagos \tUTC +01:00\n" +
                    "NU \tNiue \tPacific/Niue \tUTC -11:00\n" +
                    "NF \tNorfolk Island \tPacific/Norfolk \tUTC +11:00\n" +
                    "KP \tNorth Korea \tAsia/Pyongyang \tUTC +09:00\n" +
                    "MP \tNorthern Mariana Islands \tPacific/Saipan \tUTC +10:00\n" +
                    "NO \tNorway \tEurope/Oslo \tUTC +02:00\n" +
                    "OM \tOman \tAsia/Muscat \tUTC +04:00\n" +
                    "PK \tPakistan \tAsia/Karachi \tUTC +05:00\n" +
                    "PW \tPalau \tPacific/Palau \tUTC +09:00\n" +
                    "PS \tPalestinian Territory \tAsia/Gaza \tUTC +03:00\n" +
                    "PS \tPalestinian Territory \tAsia/Hebron \tUTC +03:00\n" +
                    "PA \tPanama \tAmerica/Panama \tUTC -05:00\n" +
                    "PG \tPapua New Guinea \tPacific/Bougainville \tUTC +11:00\n" +
                    "PG \tPapua New Guinea \tPacific/Port_Moresby \tUTC +10:00\n" +
                    "PY \tParaguay \tAmerica/Asuncion \tUTC -04:00\n" +
                    "PE \tPeru \tAmerica/Lima \tUTC -05:00\n" +
                    "PH \tPhilippines \tAsia/Manila \tUTC +08:00\n" +
                    "PN \tPitcairn \tPacific/Pitcairn \tUTC -08:00\n" +
                    "PL \tPoland \tEurope/Warsaw \tUTC +02:00\n" +
                    "PT \tPortugal \tAtlantic/Azores \tUTC\n" +
                    "PT \tPortugal \tAtlantic/Madeira \tUTC +01:00\n" +
                    "PT \tPortugal \tEurope/Lisbon \tUTC +01:00\n" +
                    "PR \tPuerto Rico \tAmerica/Puerto_Rico \tUTC -04:00\n" +
                    "QA \tQatar \tAsia/Qatar \tUTC +03:00\n" +
                    "CG \tRepublic of the Congo \tAfrica/Brazzaville \tUTC +01:00\n" +
                    "RE \tReunion \tIndian/Reunion \tUTC +04:00\n" +
                    "RO \tRomania \tEurope/Bucharest \tUTC +03:00\n" +
                    "RU \tRussia \tAsia/Anadyr \tUTC +12:00\n" +
                    "RU \tRussia \tAsia/Barnaul \tUTC +07:00\n" +
                    "RU \tRussia \tAsia/Chita \tUTC +09:00\n" +
                    "RU \tRussia \tAsia/Irkutsk \tUTC +08:00\n" +
                    "RU \tRussia \tAsia/Kamchatka \tUTC +12:00\n" +
                    "RU \tRussia \tAsia/Khandyga \tUTC +09:00\n" +
                    "RU \tRussia \tAsia/Krasnoyarsk \tUTC +07:00\n" +
                    "RU \tRussia \tAsia/Magadan \tUTC +11:00\n" +
                    "RU \tRussia \tAsia/Novokuznetsk \tUTC +07:00\n" +
                    "RU \tRussia \tAsia/Novosibirsk \tUTC +07:00\n" +
                    "RU \tRussia \tAsia/Omsk \tUTC +06:00\n" +
                    "RU \tRussia \tAsia/Sakhalin \tUTC +11:00\n" +
                    "RU \tRussia \tAsia/Srednekolymsk \tUTC +11:00\n" +
                    "RU \tRussia \tAsia/Tomsk \tUTC +07:00\n" +
                    "RU \tRussia \tAsia/Ust-Nera \tUTC +10:00\n" +
                    "RU \tRussia \tAsia/Vladivostok \tUTC +10:00\n" +
                    "RU \tRussia \tAsia/Yakutsk \tUTC +09:00\n" +
                    "RU \tRussia \tAsia/Yekaterinburg \tUTC +05:00\n" +
                    "RU \tRussia \tEurope/Astrakhan \tUTC +04:00\n" +
                    "RU \tRussia \tEurope/Kaliningrad \tUTC +02:00\n" +
                    "RU \tRussia \tEurope/Kirov \tUTC +03:00\n" +
                    "RU \tRussia \tEurope/Moscow \tUTC +03:00\n" +
                    "RU \tRussia \tEurope/Samara \tUTC +04:00\n" +
                    "RU \tRussia \tEurope/Saratov \tUTC +04:00\n" +
                    "RU \tRussia \tEurope/Simferopol \tUTC +03:00\n" +
                    "RU \tRussia \tEurope/Ulyanovsk \tUTC +04:00\n" +
                    "RU \tRussia \tEurope/Volgograd \tUTC +03:00\n" +
                    "RW \tRwanda \tAfrica/Kigali \tUTC +02:00\n" +
                    "BL \tSaint Barthélemy \tAmerica/St_Barthelemy \tUTC -04:00\n" +
                    "SH \tSaint Helena \tAtlantic/St_Helena \tUTC\n" +
                    "KN \tSaint Kitts and Nevis \tAmerica/St_Kitts \tUTC -04:00\n" +
                    "LC \tSaint Lucia \tAmerica/St_Lucia \tUTC -04:00\n" +
                    "MF \tSaint Martin \tAmerica/Marigot \tUTC -04:00\n" +
                    "PM \tSaint Pierre and Miquelon \tAmerica/Miquelon \tUTC -02:00\n" +
                    "VC \tSaint Vincent and the Grenadines \tAmerica/St_Vincent \tUTC -04:00\n" +
                    "WS \tSamoa \tPacific/Apia \tUTC +13:00\n" +
                    "SM \tSan Marino \tEurope/San_Marino \tUTC +02:00\n" +
                    "ST \tSao Tome and Principe \tAfrica/Sao_Tome \tUTC +01:00\n" +
                    "SA \tSaudi Arabia \tAsia/Riyadh \tUTC +03:00\n" +
                    "SN \tSenegal \tAfrica/Dakar \tUTC\n" +
                    "RS \tSerbia \tEurope/Belgrade \tUTC +02:00\n" +
                    "SC \tSeychelles \tIndian/Mahe \tUTC +04:00\n" +
                    "SL \tSierra Leone \tAfrica/Freetown \tUTC\n" +
                    "SG \tSingapore \tAsia/Singapore \tUTC +08:00\n" +
                    "SX \tSint Maarten \tAmerica/Lower_Princes \tUTC -04:00\n" +
                    "SK \tSlovakia \tEurope/Bratislava \tUTC +02:00\n" +
                    "SI \tSlovenia \tEurope/Ljubljana \tUTC +02:00\n" +
                    "SB \tSolomon Islands \tPacific/Guadalcanal \tUTC +11:00\n" +
                    "SO \tSomalia \tAfrica/Mogadishu \tUTC +03:00\n" +
                    "ZA \tSouth Africa \tAfrica/Johannesburg \tUTC +02:00\n" +
                    "GS \tSouth Georgia and the South Sandwich Islands \tAtlantic/South_Georgia \tUTC -02:00\n" +
                    "KR \tSouth Korea \tAsia/Seoul \tUTC +09:00\n" +
                    "SS \tSouth Sudan \tAfrica/Juba \tUTC +03:00\n" +
                    "ES \tSpain \tAfrica/Ceuta \tUTC +02:00\n" +
                    "ES \tSpain \tAtlantic/Canary \tUTC +01:00\n" +
                    "ES \tSpain \tEurope/Madrid \tUTC +02:00\n" +
                    "LK \tSri Lanka \tAsia/Colombo \tUTC +05:30\n" +
                    "SD \tSudan \tAfrica/Khartoum \tUTC +02:00\n" +
                    "SR \tSuriname \tAmerica/Paramaribo \tUTC -03:00\n" +
                    "SJ \tSvalbard and Jan Mayen \tArctic/Longyearbyen \tUTC +02:00\n" +
                    "SZ \tSwaziland \tAfrica/Mbabane \tUTC +02:00\n" +
                    "SE \tSweden \tEurope/Stockholm \tUTC +02:00\n" +
                    "CH \tSwitzerland \tEurope/Zurich \tUTC +02:00\n" +
                    "SY \tSyria \tAsia/Damascus \tUTC +03:00\n" +
                    "TW \tTaiwan \tAsia/Taipei \tUTC +08:00\n" +
                    "TJ \tTajikistan \tAsia/Dushanbe \tUTC +05:00\n" +
                    "TZ \tTanzania \tAfrica/Dar_es_Salaam \tUTC +03:00\n" +
                    "TH \tThailand \tAsia/Bangkok \tUTC +07:00\n" +
                    "TG \tTogo \tAfrica/Lome \tUTC\n" +
                    "TK \tTokelau \tPacific/Fakaofo \tUTC +13:00\n" +
                    "TO \tTonga \tPacific/Tongatapu \tUTC +13:00\n" +
                    "TT \tTrinidad and Tobago \tAmerica/Port_of_Spain \tUTC -04:00\n" +
                    "TN \tTunisia \tAfrica/Tunis \tUTC +01:00\n" +
                    "TR \tTurkey \tEurope/Istanbul \tUTC +03:00\n" +
                    "TM \tTurkmenistan \tAsia/Ashgabat \tUTC +05:00\n" +
                    "TC \tTurks and Caicos Islands \tAmerica/Grand_Turk \tUTC -04:00\n" +
                    "TV \tTuvalu \tPacific/Funafuti \tUTC +12:00\n" +
                    "VI \tU.S. Virgin Islands \tAmerica/St_Thomas \tUTC -04:00\n" +
                    "UG \tUganda \tAfrica/Kampala \tUTC +03:00\n" +
                    "UA \tUkraine \tEurope/Kiev \tUTC +03:00\n" +
                    "UA \tUkraine \tEurope/Uzhgorod \tUTC +03:00\n" +
                    "UA \tUkraine \tEurope/Zaporozhye \tUTC +03:00\n" +
                    "AE \tUnited Arab Emirates \tAsia/Dubai \tUTC +04:00\n" +
                    "GB \tUnited Kingdom \tEurope/London \tUTC +01:00\n" +
                    "US \tUnited States \tAmerica/Adak \tUTC -09:00\n" +
                    "US \tUnited States \tAmerica/Anchorage \tUTC -08:00\n" +
                    "US \tUnited States \tAmerica/Boise \tUTC -06:00\n" +
                    "US \tUnited States \tAmerica/Chicago \tUTC -05:00\n" +
                    "US \tUnited States \tAmerica/Denver \tUTC -06:00\n" +
                    "US \tUnited States \tAmerica/Detroit \tUTC -04:00\n" +
                    "US \tUnited States \tAmerica/Indiana/Indianapolis \tUTC -04:00\n" +
                    "US \tUnited States \tAmerica/Indiana/Knox \tUTC -05:00\n" +
                    "US \tUnited States \tAmerica/Indiana/Marengo \tUTC -04:00\n" +
                    "US \tUnited States \tAmerica/Indiana/Petersburg \tUTC -04:00\n" +
                    "US \tUnited States \tAmerica/Indiana/Tell_City \tUTC -05:00\n" +
                    "US \tUnited States \tAmerica/Indiana/Vevay \tUTC -04:00\n" +
                    "US \tUnited States \tAmerica/Indiana/Vincennes \tUTC -04:00\n" +
                    "US \tUnited States \tAmerica/Indiana/Winamac \tUTC -04:00\n" +
                    "US \tUnited States \tAmerica/Juneau \tUTC -08:00\n" +
                    "US \tUnited States \tAmerica/Kentucky/Louisville \tUTC -04:00\n" +
                    "US \tUnited States \tAmerica/Kentucky/Monticello \tUTC -04:00\n" +
                    "US \tUnited States \tAmerica/Los_Angeles \tUTC -07:00\n" +
                    "US \tUnited States \tAmerica/Menominee \tUTC -05:00\n" +
                    "US \tUnited States \tAmerica/Metlakatla \tUTC -08:00\n" +
                    "US \tUnited States \tAmerica/New_York \tUTC -04:00\n" +
                    "US \tUnited States \tAmerica/Nome \tUTC -08:00\n" +
                    "US \tUnited States \tAmerica/North_Dakota/Beulah \tUTC -05:00\n" +
                    "US \tUnited States \tAmerica/North_Dakota/Center \tUTC -05:00\n" +
                    "US \tUnited States \tAmerica/North_Dakota/New_Salem \tUTC -05:00\n" +
                    "US \tUnited States \tAmerica/Phoenix \tUTC -07:00\n" +
                    "US \tUnited States \tAmerica/Sitka \tUTC -08:00\n" +
                    "US \tUnited States \tAmerica/Yakutat \tUTC -08:00\n" +
                    "US \tUnited States \tPacific/Honolulu \tUTC -10:00\n" +
                    "UM \tUnited States Minor Outlying Islands \tPacific/Midway \tUTC -11:00\n" +
                    "UM \tUnited States Minor Outlying Islands \tPacific/Wake \tUTC +12:00\n" +
                    "UY \tUruguay \tAmerica/Montevideo \tUTC -03:00\n" +
                    "UZ \tUzbekistan \tAsia/Samarkand \tUTC +05:00\n" +
                    "UZ \tUzbekistan \tAsia/Tashkent \tUTC +05:00\n" +
                    "VU \tVanuatu \tPacific/Efate \tUTC +11:00\n" +
                    "VA \tVatican \tEurope/Vatican \tUTC +02:00\n" +
                    "VE \tVenezuela \tAmerica/Caracas \tUTC -04:00\n" +
                    "VN \tVietnam \tAsia/Ho_Chi_Minh \tUTC +07:00\n" +
                    "WF \tWallis and Futuna \tPacific/Wallis \tUTC +12:00\n" +
                    "EH \tWestern Sahara \tAfrica/El_Aaiun \tUTC\n" +
                    "YE \tYemen \tAsia/Aden \tUTC +03:00\n" +
                    "ZM \tZambia \tAfrica/Lusaka \tUTC +02:00\n" +
                    "ZW \tZimbabwe \tAfrica/Harare \tUTC +02:00";
    private static Hashtable<String, GMTVsArea> table = new Hashtable<>();

    public static String getArea(String fromDate) {
        if (!fromDate.contains("+") && !fromDate.contains("-"))
            return "";

        if (table.size() == 0)
            initTable();

        String fd = fromDate.trim().toLowerCase().replace("gmt", "").replace("utc", "").replace(" ", "");
        if (fd.contains("+")) {
            String[] dts = fd.split("\\+");
            if (dts.length == 2) {
                if (dts[1] != null && dts[1].length() > 0) {
                    fd = "+" + dts[1].replace(".", ":");
                }
            }
        } else if (fd.contains("-")) {
            String[] dts = fd.split("-");
            if (dts.length == 2) {
                if (dts[1] != null && dts[1].length() > 0) {
                    fd = "-" + dts[1].replace(".", ":");
                }
            }
        } else
            return "";

        if (table.containsKey(fd)) {
            GMTVsArea obj = table.get(fd);
            return obj.areaName;
        }

        return "";
    }

    private static void initTable() {
        String[] lines = db.split("\n");
        for (String line : lines) {
            String[] attribs = line.split("\t");
            if (attribs.length == 4) {
                for (int i = 0; i < 4; i++) {
                    attribs[i] = attribs[i].trim().replace(",", " ").replace("\n", " ").replace("\r", "").replace("'", " ").replace("\"", "");
                }

                attribs[3] = attribs[3].replace("UTC", "").trim();
                if (attribs[3].isEmpty())
                    attribs[3] = "+00:00";

                GMTVsArea obj = new GMTVsArea();
                obj.countryCode = attribs[0];
                obj.countryName = attribs[1];
                obj.areaName = attribs[2];
                obj.gmt = attribs[3];
                // each offset is indexed both with and without the colon, first area wins
                if (!table.containsKey(obj.gmt))
                    table.put(obj.gmt, obj);
                obj.gmt = obj.gmt.replace(":", "");

                if (!table.containsKey(obj.gmt))
                    table.put(obj.gmt, obj);
            }
        }
    }
}
