/*
 * Writes captured frames to a file in the classic pcap capture layout: a 24-byte file header, then
 * for every frame a 16-byte record header followed by the frame bytes. createWriter does three
 * things before building a writer. It seeds a static timestamp clock from the current time, and it
 * fills a static table of link-type descriptions on first use. The private constructor then opens
 * the file and writes the file header at once, so the header always comes before any frame. Each
 * writeFrame call advances the shared clock by one millisecond, writes the record header with that
 * time and the frame length, then writes the frame. close releases the stream, and frames written
 * after it are not stored.
 */
package com.renvevan.vnfs.reconstruction.pcap;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Instances come only from createWriter, because the constructor is private. Each instance owns
 * one output file, while the ts and usec clock is static and shared by every instance in the
 * process.
 */
public class PCAPFileWriter {

	/**
	 * Opened by the constructor and set to null by close. Every write method goes through this
	 * stream, so null here means the writer has been closed.
	 */
	private FileOutputStream fout;
	/**
	 * Link-layer type copied into the file header. Any int is accepted, not only the LINKTYPE
	 * constants, and only its low 16 bits reach the file.
	 */
	private int encapsulationType;
	
	/**
	 * Link-layer codes that callers pass to createWriter as encapsulationType. The chosen value is
	 * written into bytes 20-21 of the file header, and fillInfoTbale keys its descriptions by
	 * these same int values.
	 */
	public static final int LINKTYPE_NULL = 0;
	public static final int LINKTYPE_ETHERNET = 1;
	public static final int LINKTYPE_AX25 = 3;
	public static final int LINKTYPE_IEEE802_5 = 6;
	public static final int LINKTYPE_ARCNET_BSD = 7;
	public static final int LINKTYPE_SLIP = 8;
	public static final int LINKTYPE_PPP = 9;
	public static final int LINKTYPE_FDDI = 10;
	public static final int LINKTYPE_PPP_HDLC = 50;
	public static final int LINKTYPE_PPP_ETHER = 51;
	public static final int LINKTYPE_ATM_RFC1483 = 100;
	public static final int LINKTYPE_RAW = 101;
	public static final int LINKTYPE_C_HDLC = 104;
	public static final int LINKTYPE_IEEE802_11 = 105;
	public static final int LINKTYPE_FRELAY = 107;
	public static final int LINKTYPE_LOOP = 108;
	public static final int LINKTYPE_LINUX_SLL = 113;
	public static final int LINKTYPE_LTALK = 114;
	public static final int LINKTYPE_PFLOG = 117;
	public static final int LINKTYPE_IEEE802_11_PRISM = 119;
	public static final int LINKTYPE_IP_OVER_FC = 122;
	public static final int LINKTYPE_SUNATM = 123;
	public static final int LINKTYPE_IEEE802_11_RADIOTAP = 127;
	public static final int LINKTYPE_ARCNET_LINUX = 129;
	public static final int LINKTYPE_APPLE_IP_OVER_IEEE1394 = 138;
	public static final int LINKTYPE_MTP2_WITH_PHDR = 139;
	public static final int LINKTYPE_MTP2 = 140;
	public static final int LINKTYPE_MTP3 = 141;
	public static final int LINKTYPE_SCCP = 142;
	public static final int LINKTYPE_DOCSIS = 143;
	public static final int LINKTYPE_LINUX_IRDA = 144;
	public static final int LINKTYPE_IEEE802_11_AVS = 163;
	public static final int LINKTYPE_BACNET_MS_TP = 165;
	public static final int LINKTYPE_PPP_PPPD = 166;
	public static final int LINKTYPE_GPRS_LLC = 169;
	public static final int LINKTYPE_GPF_T = 170;
	public static final int LINKTYPE_GPF_F = 171;
	public static final int LINKTYPE_LINUX_LAPD = 177;
	public static final int LINKTYPE_BLUETOOTH_HCI_H4 = 187;
	public static final int LINKTYPE_USB_LINUX = 189;
	public static final int LINKTYPE_PPI = 192;
	public static final int LINKTYPE_IEEE802_15_4_WITHFCS = 195;
	public static final int LINKTYPE_SITA = 196;
	public static final int LINKTYPE_ERF = 197;
	public static final int LINKTYPE_BLUETOOTH_HCI_H4_WITH_PHDR = 201;
	public static final int LINKTYPE_AX25_KISS = 202;
	public static final int LINKTYPE_LAPD = 203;
	public static final int LINKTYPE_PPP_WITH_DIR = 204;
	public static final int LINKTYPE_C_HDLC_WITH_DIR = 205;
	public static final int LINKTYPE_FRELAY_WITH_DIR = 206;
	public static final int LINKTYPE_IPMB_LINUX = 209;
	public static final int LINKTYPE_IEEE802_15_4_NONASK_PHY = 215;
	public static final int LINKTYPE_USB_LINUX_MMAPPED = 220;
	public static final int LINKTYPE_FC_2 = 224;
	public static final int LINKTYPE_FC_2_WITH_FRAME_DELIMS = 225;
	public static final int LINKTYPE_IPNET = 226;
	public static final int LINKTYPE_CAN_SOCKETCAN = 227;
	public static final int LINKTYPE_IPV4 = 228;
	public static final int LINKTYPE_IPV6 = 229;
	public static final int LINKTYPE_IEEE802_15_4_NOFCS = 230;
	public static final int LINKTYPE_DBUS = 231;
	public static final int LINKTYPE_DVB_CI = 235;
	public static final int LINKTYPE_MUX27010 = 236;
	public static final int LINKTYPE_STANAG_5066_D_PDU = 237;
	public static final int LINKTYPE_NFLOG = 239;
	public static final int LINKTYPE_NETANALYZER = 240;
	public static final int LINKTYPE_NETANALYZER_TRANSPARENT = 241;
	public static final int LINKTYPE_IPOIB = 242;
	public static final int LINKTYPE_MPEG_2_TS = 243;
	public static final int LINKTYPE_NG40 = 244;
	public static final int LINKTYPE_NFC_LLCP = 245;
	public static final int LINKTYPE_INFINIBAND = 247;
	public static final int LINKTYPE_SCTP = 248;
	public static final int LINKTYPE_USBPCAP = 249;
	public static final int LINKTYPE_RTAC_SERIAL = 250;
	public static final int LINKTYPE_BLUETOOTH_LE_LL = 251;
	public static final int LINKTYPE_NETLINK = 253;
	public static final int LINKTYPE_BLUETOOTH_LINUX_MONITOR = 254;
	public static final int LINKTYPE_BLUETOOTH_BREDR_BB = 255;
	public static final int LINKTYPE_BLUETOOTH_LE_LL_WITH_PHDR = 256;
	public static final int LINKTYPE_PROFIBUS_DL = 257;
	public static final int LINKTYPE_PKTAP = 258;
	public static final int LINKTYPE_EPON = 259;
	public static final int LINKTYPE_IPMI_HPM_2 = 260;
	public static final int LINKTYPE_ZWAVE_R1_R2 = 261;
	public static final int LINKTYPE_ZWAVE_R3 = 262;
	public static final int LINKTYPE_WATTSTOPPER_DLM = 263;
	public static final int LINKTYPE_ISO_14443 = 264;
	public static final int LINKTYPE_RDS = 265;
	public static final int LINKTYPE_USB_DARWIN = 266;
	public static final int LINKTYPE_SDLC = 268;
	public static final int LINKTYPE_LORATAP = 270;
	public static final int LINKTYPE_VSOCK = 271;
	public static final int LINKTYPE_NORDIC_BLE = 272;
	public static final int LINKTYPE_DOCSIS31_XRA31 = 273;
	public static final int LINKTYPE_ETHERNET_MPACKET = 274;
	public static final int LINKTYPE_DISPLAYPORT_AUX = 275;

	/**
	 * Puts one description string per LINKTYPE constant into infoTable, keyed by the constant's
	 * value. Each string is a DLT_ name, an '=' and the text. createWriter calls this only while
	 * the table is empty, so it normally runs once per process. Hashtable.put replaces an entry
	 * with the same key, so a repeated run would leave the same contents.
	 */
	private static void fillInfoTbale() {
		infoTable.put(LINKTYPE_NULL, "DLT_NULL=BSD loopback encapsulation; the link layer header is a 4-byte field, in host byte order, containing a value of 2 for IPv4 packets, a value of either 24, 28, or 30 for IPv6 packets, a value of 7 for OSI packets, or a value of 23 for IPX packets. All of the IPv6 values correspond to IPv6 packets; code reading files should check for all of them.Note that ``host byte order'' is the byte order of the machine on which the packets are captured; if a live capture is being done, ``host byte order'' is the byte order of the machine capturing the packets, but if a ``savefile'' is being read, the byte order is not necessarily that of the machine reading the capture file.");
		infoTable.put(LINKTYPE_ETHERNET, "DLT_EN10MB=IEEE 802.3 Ethernet (10Mb, 100Mb, 1000Mb, and up); the 10MB in the DLT_ name is historical.");
		infoTable.put(LINKTYPE_AX25, "DLT_AX25=AX.25 packet, with nothing preceding it.");
		infoTable.put(LINKTYPE_IEEE802_5, "DLT_IEEE802=IEEE 802.5 Token Ring; the IEEE802, without _5, in the DLT_ name is historical.");
		infoTable.put(LINKTYPE_ARCNET_BSD, "DLT_ARCNET=ARCNET Data Packets, as described by the ARCNET Trade Association standard ATA 878.1-1999, but without the Starting Delimiter, Information Length, or Frame Check Sequence fields, and with only the first ISU of the Destination Identifier. For most packet types, ARCNET Trade Association draft standard ATA 878.2 is also used. See also RFC 1051 and RFC 1201; for RFC 1051 frames, ATA 878.2 is not used.");
		infoTable.put(LINKTYPE_SLIP, "DLT_SLIP=SLIP, encapsulated with a header.");
		infoTable.put(LINKTYPE_PPP, "DLT_PPP=PPP, as per RFC 1661 and RFC 1662; if the first 2 bytes are 0xff and 0x03, it's PPP in HDLC-like framing, with the PPP header following those two bytes, otherwise it's PPP without framing, and the packet begins with the PPP header. The data in the frame is not octet-stuffed or bit-stuffed.");
		infoTable.put(LINKTYPE_FDDI, "DLT_FDDI=FDDI, as specified by ANSI INCITS 239-1994.");
		infoTable.put(LINKTYPE_PPP_HDLC, "DLT_PPP_SERIAL=PPP in HDLC-like framing, as per RFC 1662, or Cisco PPP with HDLC framing, as per section 4.3.1 of RFC 1547; the first byte will be 0xFF for PPP in HDLC-like framing, and will be 0x0F or 0x8F for Cisco PPP with HDLC framing. The data in the frame is not octet-stuffed or bit-stuffed.");
		infoTable.put(LINKTYPE_PPP_ETHER, "DLT_PPP_ETHER=PPPoE; the packet begins with a PPPoE header, as per RFC 2516.");
		infoTable.put(LINKTYPE_ATM_RFC1483, "DLT_ATM_RFC1483=RFC 1483 LLC/SNAP-encapsulated ATM; the packet begins with an ISO 8802-2 (formerly known as IEEE 802.2) LLC header.");
		infoTable.put(LINKTYPE_RAW, "DLT_RAW=Raw IP; the packet begins with an IPv4 or IPv6 header, with the \"version\" field of the header indicating whether it's an IPv4 or IPv6 header.");
		infoTable.put(LINKTYPE_C_HDLC, "DLT_C_HDLC=Cisco PPP with HDLC framing, as per section 4.3.1 of RFC 1547.");
		infoTable.put(LINKTYPE_IEEE802_11, "DLT_IEEE802_11=IEEE 802.11 wireless LAN.");
		infoTable.put(LINKTYPE_FRELAY, "DLT_FRELAY=Frame Relay");
		infoTable.put(LINKTYPE_LOOP, "DLT_LOOP=OpenBSD loopback encapsulation; the link-layer header is a 4-byte field, in network byte order, containing a value of 2 for IPv4 packets, a value of either 24, 28, or 30 for IPv6 packets, a value of 7 for OSI packets, or a value of 23 for IPX packets. All of the IPv6 values correspond to IPv6 packets; code reading files should check for all of them.");
		infoTable.put(LINKTYPE_LINUX_SLL, "DLT_LINUX_SLL=Linux \"cooked\" capture encapsulation.");
		infoTable.put(LINKTYPE_LTALK, "DLT_LTALK=Apple LocalTalk; the packet begins with an AppleTalk LocalTalk Link Access Protocol header, as described in chapter 1 of Inside AppleTalk, Second Edition.");
		infoTable.put(LINKTYPE_PFLOG, "DLT_PFLOG=OpenBSD pflog; the link-layer header contains a \"struct pfloghdr\" structure, as defined by the host on which the file was saved. (This differs from operating system to operating system and release to release; there is nothing in the file to indicate what the layout of that structure is.)");
		infoTable.put(LINKTYPE_IEEE802_11_PRISM, "DLT_PRISM_HEADER=Prism monitor mode information followed by an 802.11 header.");
		infoTable.put(LINKTYPE_IP_OVER_FC, "DLT_IP_OVER_FC=RFC 2625 IP-over-Fibre Channel, with the link-layer header being the Network_Header as described in that RFC.");
		infoTable.put(LINKTYPE_SUNATM, "DLT_SUNATM=ATM traffic, encapsulated as per the scheme used by SunATM devices.");
		infoTable.put(LINKTYPE_IEEE802_11_RADIOTAP, "DLT_IEEE802_11_RADIO=Radiotap link-layer information followed by an 802.11 header.");
		infoTable.put(LINKTYPE_ARCNET_LINUX, "DLT_ARCNET_LINUX=ARCNET Data Packets, as described by the ARCNET Trade Association standard ATA 878.1-1999, but without the Starting Delimiter, Information Length, or Frame Check Sequence fields, with only the first ISU of the Destination Identifier, and with an extra two-ISU \"offset\" field following the Destination Identifier. For most packet types, ARCNET Trade Association draft standard ATA 878.2 is also used; however, no exception frames are supplied, and reassembled frames, rather than fragments, are supplied. See also RFC 1051 and RFC 1201; for RFC 1051 frames, ATA 878.2 is not used.");
		infoTable.put(LINKTYPE_APPLE_IP_OVER_IEEE1394, "DLT_APPLE_IP_OVER_IEEE1394=Apple IP-over-IEEE 1394 cooked header.");
		infoTable.put(LINKTYPE_MTP2_WITH_PHDR, "DLT_MTP2_WITH_PHDR=Signaling System 7 Message Transfer Part Level 2, as specified by ITU-T Recommendation Q.703, preceded by a pseudo-header.");
		infoTable.put(LINKTYPE_MTP2, "DLT_MTP2=Signaling System 7 Message Transfer Part Level 2, as specified by ITU-T Recommendation Q.703.");
		infoTable.put(LINKTYPE_MTP3, "DLT_MTP3=Signaling System 7 Message Transfer Part Level 3, as specified by ITU-T Recommendation Q.704, with no MTP2 header preceding the MTP3 packet.");
		infoTable.put(LINKTYPE_SCCP, "DLT_SCCP=Signaling System 7 Signalling Connection Control Part, as specified by ITU-T Recommendation Q.711, ITU-T Recommendation Q.712, ITU-T Recommendation Q.713, and ITU-T Recommendation Q.714, with no MTP3 or MTP2 headers preceding the SCCP packet.");
		infoTable.put(LINKTYPE_DOCSIS, "DLT_DOCSIS=DOCSIS MAC frames, as described by the DOCSIS 3.1 MAC and Upper Layer Protocols Interface Specification or earlier specifications for MAC frames.");
		infoTable.put(LINKTYPE_LINUX_IRDA, "DLT_LINUX_IRDA=Linux-IrDA packets, with a  header, with the payload for IrDA frames beginning with by the IrLAP header as defined by IrDA Data Specifications, including the IrDA Link Access Protocol specification.");
		infoTable.put(LINKTYPE_IEEE802_11_AVS, "DLT_IEEE802_11_RADIO_AVS=AVS monitor mode information followed by an 802.11 header.");
		infoTable.put(LINKTYPE_BACNET_MS_TP, "DLT_BACNET_MS_TP=BACnet MS/TP frames, as specified by section 9.3 MS/TP Frame Format of ANSI/ASHRAE Standard 135, BACnet\u00ae - A Data Communication Protocol for Building Automation and Control Networks, including the preamble and, if present, the Data CRC.");
		infoTable.put(LINKTYPE_PPP_PPPD, "DLT_PPP_PPPD=PPP in HDLC-like encapsulation, like but with the 0xff address byte replaced by a direction indication - 0x00 for incoming and 0x01 for outgoing.");
		infoTable.put(LINKTYPE_GPRS_LLC, "DLT_GPRS_LLC=General Packet Radio Service Logical Link Control, as defined by 3GPP TS 04.64.");
		infoTable.put(LINKTYPE_GPF_T, "DLT_GPF_T=Transparent-mapped generic framing procedure, as specified by ITU-T Recommendation G.7041/Y.1303.");
		infoTable.put(LINKTYPE_GPF_F, "DLT_GPF_F=Frame-mapped generic framing procedure, as specified by ITU-T Recommendation G.7041/Y.1303.");
		infoTable.put(LINKTYPE_LINUX_LAPD, "DLT_LINUX_LAPD=Link Access Procedures on the D Channel (LAPD) frames, as specified by ITU-T Recommendation Q.920 and ITU-T Recommendation Q.921, captured via vISDN, with a  header, followed by the Q.921 frame, starting with the address field.");
		infoTable.put(LINKTYPE_BLUETOOTH_HCI_H4, "DLT_BLUETOOTH_HCI_H4=Bluetooth HCI UART transport layer; the frame contains an HCI packet indicator byte, as specified by the UART Transport Layer portion of the most recent Bluetooth Core specification, followed by an HCI packet of the specified packet type, as specified by the Host Controller Interface Functional Specification portion of the most recent Bluetooth Core Specification.");
		infoTable.put(LINKTYPE_USB_LINUX, "DLT_USB_LINUX=USB packets, beginning with a Linux USB header, as specified by the struct usbmon_packet in the Documentation/usb/usbmon.txt file in the Linux source tree. Only the first 48 bytes of that header are present. All fields in the header are in host byte order. When performing a live capture, the host byte order is the byte order of the machine on which the packets are captured. When reading a pcap file, the byte order is the byte order for the file, as specified by the file's magic number; when reading a pcapng file, the byte order is the byte order for the section of the pcapng file, as specified by the Section Header Block.");
		infoTable.put(LINKTYPE_PPI, "DLT_PPI=Per-Packet Information information, as specified by the Per-Packet Information Header Specification, followed by a packet with the value specified by the pph_dlt field of that header.");
		infoTable.put(LINKTYPE_IEEE802_15_4_WITHFCS, "DLT_IEEE802_15_4_WITHFCS=IEEE 802.15.4 Low-Rate Wireless Networks, with each packet having the FCS at the end of the frame.");
		infoTable.put(LINKTYPE_SITA, "DLT_SITA=Various link-layer types, with a pseudo-header, for SITA.");
		infoTable.put(LINKTYPE_ERF, "DLT_ERF=Various link-layer types, with a pseudo-header, for Endace DAG cards; encapsulates Endace ERF records.");
		infoTable.put(LINKTYPE_BLUETOOTH_HCI_H4_WITH_PHDR, "DLT_BLUETOOTH_HCI_H4_WITH_PHDR=Bluetooth HCI UART transport layer; the frame contains a 4-byte direction field, in network byte order (big-endian), the low-order bit of which is set if the frame was sent from the host to the controller and clear if the frame was received by the host from the controller, followed by an HCI packet indicator byte, as specified by the UART Transport Layer portion of the most recent Bluetooth Core specification, followed by an HCI packet of the specified packet type, as specified by the Host Controller Interface Functional Specification portion of the most recent Bluetooth Core Specification.");
		infoTable.put(LINKTYPE_AX25_KISS, "DLT_AX25_KISS=AX.25 packet, with a 1-byte KISS header containing a type indicator.");
		infoTable.put(LINKTYPE_LAPD, "DLT_LAPD=Link Access Procedures on the D Channel (LAPD) frames, as specified by ITU-T Recommendation Q.920 and ITU-T Recommendation Q.921, starting with the address field, with no pseudo-header.");
		infoTable.put(LINKTYPE_PPP_WITH_DIR, "DLT_PPP_WITH_DIR=PPP, as per RFC 1661 and RFC 1662, preceded with a one-byte pseudo-header with a zero value meaning \"received by this host\" and a non-zero value meaning \"sent by this host\"; if the first 2 bytes are 0xff and 0x03, it's PPP in HDLC-like framing, with the PPP header following those two bytes, otherwise it's PPP without framing, and the packet begins with the PPP header. The data in the frame is not octet-stuffed or bit-stuffed.");
		infoTable.put(LINKTYPE_C_HDLC_WITH_DIR, "DLT_C_HDLC_WITH_DIR=Cisco PPP with HDLC framing, as per section 4.3.1 of RFC 1547, preceded with a one-byte pseudo-header with a zero value meaning \"received by this host\" and a non-zero value meaning \"sent by this host\".");
		infoTable.put(LINKTYPE_FRELAY_WITH_DIR, "DLT_FRELAY_WITH_DIR=Frame Relay, preceded with a one-byte pseudo-header with a zero value meaning \"received by this host\" and a non-zero value meaning \"sent by this host\".");
		infoTable.put(LINKTYPE_IPMB_LINUX, "DLT_IPMB_LINUX=IPMB over an I2C circuit, with a Linux-specific pseudo-header.");
		infoTable.put(LINKTYPE_IEEE802_15_4_NONASK_PHY, "DLT_IEEE802_15_4_NONASK_PHY=IEEE 802.15.4 Low-Rate Wireless Networks, with each packet having the FCS at the end of the frame, and with the PHY-level data for non-ASK PHYs (4 octets of 0 as preamble, one octet of SFD, one octet of frame length + reserved bit) preceding the MAC-layer data (starting with the frame control field).");
		infoTable.put(LINKTYPE_USB_LINUX_MMAPPED, "DLT_USB_LINUX_MMAPPED=USB packets, beginning with a Linux USB header, as specified by the struct usbmon_packet in the Documentation/usb/usbmon.txt file in the Linux source tree. All 64 bytes of the header are present. All fields in the header are in host byte order. When performing a live capture, the host byte order is the byte order of the machine on which the packets are captured. When reading a pcap file, the byte order is the byte order for the file, as specified by the file's magic number; when reading a pcapng file, the byte order is the byte order for the section of the pcapng file, as specified by the Section Header Block. For isochronous transfers, the ndesc field specifies the number of isochronous descriptors that follow.");
		infoTable.put(LINKTYPE_FC_2, "DLT_FC_2=Fibre Channel FC-2 frames, beginning with a Frame_Header.");
		infoTable.put(LINKTYPE_FC_2_WITH_FRAME_DELIMS, "DLT_FC_2_WITH_FRAME_DELIMS=Fibre Channel FC-2 frames, beginning an encoding of the SOF, followed by a Frame_Header, and ending with an encoding of the SOF.The encodings represent the frame delimiters as 4-byte sequences representing the corresponding ordered sets, with K28.5 represented as 0xBC, and the D symbols as the corresponding byte values; for example, SOFi2, which is K28.5 - D21.5 - D1.2 - D21.2, is represented as 0xBC 0xB5 0x55 0x55.");
		infoTable.put(LINKTYPE_IPNET, "DLT_IPNET=Solaris ipnet pseudo-header, followed by an IPv4 or IPv6 datagram.");
		infoTable.put(LINKTYPE_CAN_SOCKETCAN, "DLT_CAN_SOCKETCAN=CAN (Controller Area Network) frames, with a pseudo-header followed by the frame payload.");
		infoTable.put(LINKTYPE_IPV4, "DLT_IPV4=Raw IPv4; the packet begins with an IPv4 header.");
		infoTable.put(LINKTYPE_IPV6, "DLT_IPV6=Raw IPv6; the packet begins with an IPv6 header.");
		infoTable.put(LINKTYPE_IEEE802_15_4_NOFCS, "DLT_IEEE802_15_4_NOFCS=IEEE 802.15.4 Low-Rate Wireless Network, without the FCS at the end of the frame.");
		infoTable.put(LINKTYPE_DBUS, "DLT_DBUS=Raw D-Bus messages, starting with the endianness flag, followed by the message type, etc., but without the authentication handshake before the message sequence.");
		infoTable.put(LINKTYPE_DVB_CI, "DLT_DVB_CI=DVB-CI (DVB Common Interface for communication between a PC Card module and a DVB receiver), with the message format specified by the PCAP format for DVB-CI specification.");
		infoTable.put(LINKTYPE_MUX27010, "DLT_MUX27010=Variant of 3GPP TS 27.010 multiplexing protocol (similar to, but not the same as, 27.010).");
		infoTable.put(LINKTYPE_STANAG_5066_D_PDU, "DLT_STANAG_5066_D_PDU=D_PDUs as described by NATO standard STANAG 5066, starting with the synchronization sequence, and including both header and data CRCs. The current version of STANAG 5066 is backwards-compatible with the 1.0.2 version, although newer versions are classified.");
		infoTable.put(LINKTYPE_NFLOG, "DLT_NFLOG=Linux netlink NETLINK NFLOG socket log messages.");
		infoTable.put(LINKTYPE_NETANALYZER, "DLT_NETANALYZER=Pseudo-header for Hilscher Gesellschaft f\u00fcr Systemautomation mbH netANALYZER devices, followed by an Ethernet frame, beginning with the MAC header and ending with the FCS.");
		infoTable.put(LINKTYPE_NETANALYZER_TRANSPARENT, "DLT_NETANALYZER_TRANSPARENT=Pseudo-header for Hilscher Gesellschaft f\u00fcr Systemautomation mbH netANALYZER devices, followed by an Ethernet frame, beginning with the preamble, SFD, and MAC header, and ending with the FCS.");
		infoTable.put(LINKTYPE_IPOIB, "DLT_IPOIB=IP-over-InfiniBand, as specified by RFC 4391 section 6.");
		infoTable.put(LINKTYPE_MPEG_2_TS, "DLT_MPEG_2_TS=MPEG-2 Transport Stream transport packets, as specified by ISO 13818-1/ITU-T Recommendation H.222.0 (see table 2-2 of section 2.4.3.2 \"Transport Stream packet layer\").");
		infoTable.put(LINKTYPE_NG40, "DLT_NG40=Pseudo-header for ng4T GmbH's UMTS Iub/Iur-over-ATM and Iub/Iur-over-IP format as used by their ng40 protocol tester, followed by frames for the Frame Protocol as specified by 3GPP TS 25.427 for dedicated channels and 3GPP TS 25.435 for common/shared channels in the case of ATM AAL2 or UDP traffic, by SSCOP packets as specified by ITU-T Recommendation Q.2110 for ATM AAL5 traffic, and by NBAP packets for SCTP traffic.");
		infoTable.put(LINKTYPE_NFC_LLCP, "DLT_NFC_LLCP=Pseudo-header for NFC LLCP packet captures, followed by frame data for the LLCP Protocol as specified by NFCForum-TS-LLCP_1.1.");
		infoTable.put(LINKTYPE_INFINIBAND, "DLT_INFINIBAND=Raw InfiniBand frames, starting with the Local Routing Header, as specified in Chapter 5 \"Data packet format\" of InfiniBand\u2122 Architectural Specification Release 1.2.1 Volume 1 - General Specifications.");
		infoTable.put(LINKTYPE_SCTP, "DLT_SCTP=SCTP packets, as defined by RFC 4960, with no lower-level protocols such as IPv4 or IPv6.");
		infoTable.put(LINKTYPE_USBPCAP, "DLT_USBPCAP=USB packets, beginning with a USBPcap header.");
		infoTable.put(LINKTYPE_RTAC_SERIAL, "DLT_RTAC_SERIAL=Serial-line packet header for the Schweitzer Engineering Laboratories \"RTAC\" product, followed by a payload for one of a number of industrial control protocols.");
		infoTable.put(LINKTYPE_BLUETOOTH_LE_LL, "DLT_BLUETOOTH_LE_LL=Bluetooth Low Energy air interface Link Layer packets, in the format described in section 2.1 \"PACKET FORMAT\" of volume 6 of the Bluetooth Specification Version 4.0 (see PDF page 2200), but without the Preamble.");
		infoTable.put(LINKTYPE_NETLINK, "DLT_NETLINK=Linux Netlink capture encapsulation.");
		infoTable.put(LINKTYPE_BLUETOOTH_LINUX_MONITOR, "DLT_BLUETOOTH_LINUX_MONITOR=Bluetooth Linux Monitor encapsulation of traffic for the BlueZ stack.");
		infoTable.put(LINKTYPE_BLUETOOTH_BREDR_BB, "DLT_BLUETOOTH_BREDR_BB=Bluetooth Basic Rate and Enhanced Data Rate baseband packets.");
		infoTable.put(LINKTYPE_BLUETOOTH_LE_LL_WITH_PHDR, "DLT_BLUETOOTH_LE_LL_WITH_PHDR=Bluetooth Low Energy link-layer packets.");
		infoTable.put(LINKTYPE_PROFIBUS_DL, "DLT_PROFIBUS_DL=PROFIBUS data link layer packets, as specified by IEC standard 61158-6-3, beginning with the start delimiter, ending with the end delimiter, and including all octets between them.");
		infoTable.put(LINKTYPE_PKTAP, "DLT_PKTAP=Apple PKTAP capture encapsulation.");
		infoTable.put(LINKTYPE_EPON, "DLT_EPON=Ethernet-over-passive-optical-network packets, starting with the last 6 octets of the modified preamble as specified by 65.1.3.2 \"Transmit\" in Clause 65 of Section 5 of IEEE 802.3, followed immediately by an Ethernet frame.");
		infoTable.put(LINKTYPE_IPMI_HPM_2, "DLT_IPMI_HPM_2=IPMI trace packets, as specified by Table 3-20 \"Trace Data Block Format\" in the PICMG HPM.2 specification. The time stamps for packets in this format must match the time stamps in the Trace Data Blocks.");
		infoTable.put(LINKTYPE_ZWAVE_R1_R2, "DLT_ZWAVE_R1_R2=Z-Wave RF profile R1 and R2 packets, as specified by ITU-T Recommendation G.9959, with some MAC layer fields moved.");
		infoTable.put(LINKTYPE_ZWAVE_R3, "DLT_ZWAVE_R3=Z-Wave RF profile R3 packets, as specified by ITU-T Recommendation G.9959, with some MAC layer fields moved.");
		infoTable.put(LINKTYPE_WATTSTOPPER_DLM, "DLT_WATTSTOPPER_DLM=Formats for WattStopper Digital Lighting Management (DLM) and Legrand Nitoo Open protocol common packet structure captures.");
		infoTable.put(LINKTYPE_ISO_14443, "DLT_ISO_14443=Messages between ISO 14443 contactless smartcards (Proximity Integrated Circuit Card, PICC) and card readers (Proximity Coupling Device, PCD), with the message format specified by the PCAP format for ISO14443 specification.");
		infoTable.put(LINKTYPE_RDS, "DLT_RDS=Radio data system (RDS) groups, as per IEC 62106, encapsulated in this form.");
		infoTable.put(LINKTYPE_USB_DARWIN, "DLT_USB_DARWIN=USB packets, beginning with a Darwin (macOS, etc.) USB header.");
		infoTable.put(LINKTYPE_SDLC, "DLT_SDLC=SDLC packets, as specified by section 1.2 Synchronous Data Link Control (SDLC) of SNA Formats, GA27-3136-20, without the flag fields, zero-bit insertion, or Frame Check Sequence field, containing SNA path information units (PIUs) as the payload.");
		infoTable.put(LINKTYPE_LORATAP, "DLT_LORATAP=LoRaTap pseudo-header, followed by the payload, which is typically the PHYPayload from the LoRaWan specification.");
		infoTable.put(LINKTYPE_VSOCK, "DLT_VSOCK=Protocol for communication between host and guest machines in VMware and KVM hypervisors.");
		infoTable.put(LINKTYPE_NORDIC_BLE, "DLT_NORDIC_BLE=Messages to and from a Nordic Semiconductor nRF Sniffer for Bluetooth LE packets, beginning with a pseudo-header.");
		infoTable.put(LINKTYPE_DOCSIS31_XRA31, "DLT_DOCSIS31_XRA31=DOCSIS packets and bursts, preceded by a pseudo-header giving metadata about the packet.");
		infoTable.put(LINKTYPE_ETHERNET_MPACKET, "DLT_ETHERNET_MPACKET=mPackets, as specified by IEEE 802.3br Figure 99-4, starting with the preamble and always ending with a CRC field.");
		infoTable.put(LINKTYPE_DISPLAYPORT_AUX, "DLT_DISPLAYPORT_AUX=DisplayPort AUX channel monitoring data as specified by VESA DisplayPort(DP) Standard preceeded by a pseudo-header.");
	}

	/**
	 * Link type to description map shared by all writers. It is static and filled lazily by
	 * createWriter rather than at class load.
	 */
	private static Hashtable<Integer, String> infoTable = new Hashtable<Integer, String>();
	/**
	 * Whole-seconds part of the synthetic clock that becomes each record's ts_sec. Because it is
	 * static, every writer reads and advances the same value, and every createWriter call resets
	 * it to the current time.
	 */
	private static long ts = 0;
	/**
	 * Microseconds part of the same clock. writeFrameHeader keeps it in 0..999999 by carrying into
	 * ts. After createWriter seeds it, it moves only in steps of 1000.
	 */
	private static long usec = 0;
	/**
	 * encapsulationType must be assigned before writeFileHeader runs, because the header reads it.
	 * A failure to open the file or write the header propagates, so no half-built writer is
	 * returned.
	 */
	private PCAPFileWriter(String fileName, int encapsulationType)throws Exception {
		this.encapsulationType = encapsulationType;
		// FileOutputStream creates the file or truncates an existing one, so the writer always
		// starts a fresh capture rather than appending.
		fout = new FileOutputStream(fileName);
		writeFileHeader();
	}

	/**
	 * Seeds the clock, fills the description table if needed, then builds the writer. The clock is
	 * static, so calling this again while an earlier writer is still open also restarts that
	 * writer's later timestamps from the new time. Any exception from opening or writing the
	 * header is passed to the caller unchanged.
	 */
	public static PCAPFileWriter createWriter(String fileName, int encapsulationType)throws Exception{
		ts = Calendar.getInstance().getTimeInMillis();
		// Splits the millisecond time into seconds and microseconds, and the order of steps
		// matters. The remainder must be taken before ts is divided; otherwise usec would come
		// from seconds. Example: 5123 ms gives usec 123, then ts 5, then usec 123000.
		usec = (ts%1000); ts = (ts/1000); usec *= 1000;
		
		// The table is filled only on the first call, which keeps later calls from redoing the
		// puts. The constructor does not touch the table.
		if( infoTable.isEmpty() ){ fillInfoTbale(); }
		return new PCAPFileWriter(fileName, encapsulationType);
	}

	/**
	 * Builds the 24-byte file header in one array and writes it with a single call. Only bytes
	 * 20-21 depend on this writer; every other byte is a fixed value. Unlike the frame writers, a
	 * write failure here is printed and then rethrown, so it reaches the constructor and
	 * createWriter's caller.
	 */
	private void writeFileHeader()throws Exception{
		byte[] data = new byte[24];
		data[0] = (byte)0xd4;
		data[1] = (byte)0xc3;
		data[2] = (byte)0xb2;
		data[3] = (byte)0xa1;
		data[4] = (byte)0x02;
		data[5] = (byte)0x00;
		data[6] = (byte)0x04;
		data[7] = (byte)0x00;
		data[8] = (byte)0x00;
		data[9] = (byte)0x00;
		data[10] = (byte)0x00;
		data[11] = (byte)0x00;
		data[12] = (byte)0x00;
		data[13] = (byte)0x00;
		data[14] = (byte)0x00;
		data[15] = (byte)0x00;
		data[16] = (byte)0x7f;
		data[17] = (byte)0x7f;
		data[18] = (byte)0x00;
		data[19] = (byte)0x00;
		// Stores the link type in two bytes, low byte first. For LINKTYPE_DISPLAYPORT_AUX (275),
		// byte 20 is 275 % 256 = 19 and byte 21 is 275 / 256 = 1. For LINKTYPE_ETHERNET (1) they
		// are 1 and 0. Bytes 22-23 stay zero, so only values 0..65535 are written as given.
		data[20] = (byte)( this.encapsulationType % 256 );
		data[21] = (byte)( this.encapsulationType / 256 );
		data[22] = (byte)0x00;
		data[23] = (byte)0x00;
		
		try{
			fout.write( data );
		}catch(Exception exp){
			// The trace is printed and the same exception rethrown, so creation fails visibly
			// instead of handing back a writer whose file lacks its header.
			exp.printStackTrace();
			throw exp;
		}
	}
	
	/**
	 * Builds and writes the 16-byte record header for one frame. It holds four fields of four
	 * bytes each, every one least-significant byte first: seconds, microseconds, then ln twice as
	 * the stored and the original length. Write errors are printed and swallowed, so the caller is
	 * not told, and writeFrame still goes on to write the frame bytes.
	 */
	private void writeFrameHeader(int ln){
		byte[] data = new byte[16];
		// ts_sec (timestamp in seconds)
		usec += 1000;	ts += (usec/1000000);	usec %= 1000000;
		// ts is a long but only its low 32 bits are stored; the four shifts pick bytes 0 to 3.
		data[0] = (byte)(0xff & (ts >> 0));
		data[1] = (byte)(0xff & (ts >> 8));
		data[2] = (byte)(0xff & (ts >> 16));
		data[3] = (byte)(0xff & (ts >> 24));
		// ts_usec (microsecond)
		data[4] = (byte)(0xff & (usec >> 0));
		data[5] = (byte)(0xff & (usec >> 8));
		data[6] = (byte)(0xff & (usec >> 16));
		data[7] = (byte)(0xff & (usec >> 24));
		// incl_len
		data[8] = (byte)(0xff & (ln >> 0));
		data[9] = (byte)(0xff & (ln >> 8));
		data[10] = (byte)(0xff & (ln >> 16));
		data[11] = (byte)(0xff & (ln >> 24));
		// orig_len
		data[12] = (byte)(0xff & (ln >> 0));
		data[13] = (byte)(0xff & (ln >> 8));
		data[14] = (byte)(0xff & (ln >> 16));
		data[15] = (byte)(0xff & (ln >> 24));
		
		try{
			fout.write( data );
		}catch(Exception exp){
			exp.printStackTrace();
		}
	}
	
	/**
	 * Writes the whole array as one record. frame must not be null: frame.length is read outside
	 * the try block, so a NullPointerException there reaches the caller. Failures of the header or
	 * body write are only printed.
	 */
	public void writeFrame(byte[] frame){
		writeFrameHeader(frame.length);
		try{
			// Written straight after its header, so the record's length fields match exactly the
			// bytes that follow.
			fout.write( frame );
		}catch(Exception exp){
			exp.printStackTrace();
		}
	}
	
	/**
	 * Writes frame bytes offset to offset+len-1 as one record whose length fields hold len, not
	 * frame.length. offset and len must lie within frame. The record header is written first, and
	 * FileOutputStream checks the range only when the body is written.
	 */
	public void writeFrame(byte[] frame, int offset, int len){
		writeFrameHeader(len);
		try{
			// FileOutputStream throws IndexOutOfBoundsException for a range outside frame. The
			// catch below prints it like any other failure, and nothing is rethrown.
			fout.write( frame, offset, len );
		}catch(Exception exp){
			exp.printStackTrace();
		}
	}
	
	/**
	 * Closes the stream once and sets fout to null, so a second close does nothing. After close,
	 * writeFrame calls meet a NullPointerException on fout, which their catch blocks print, and
	 * nothing is written. Close errors are printed rather than thrown, and the shared static clock
	 * is left as it is.
	 */
	public void close(){
		try{
			if(fout!=null){ fout.close(); fout = null; }
		}catch(Exception exp){
			exp.printStackTrace();
		}
	}
	
}
