/*
 * Plain JUnit round-trip checks of the gateway records. Each test builds an info object, encodes
 * it the way the SDK writes it to the gateway, and parses the bytes back the way gateway replies
 * are read. The records covered are zones, hot keys, network settings, schedules and the
 * extra-settings block. Some tests also check fixed byte offsets in the encoded record.
 */
package com.p2p.pppp_api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenvarel.device.JswSubDevice;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.WeekdayEnum;
import com.fenvarel.info.JswGatewayNetInfo;
import com.fenvarel.info.JswHotKeyInfo;
import com.fenvarel.info.JswHotKeyTarget;
import com.fenvarel.info.JswSchedule;
import com.fenvarel.info.JswZoneInfo;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

// Records as the SDK writes them to the gateway, read back the way the gateway replies are parsed.
public class JswGatewayRecordsTest {

	@Test
	public void zoneRecordCarriesNameIdAndDeviceIds() {
		JswZoneInfo zone = new JswZoneInfo();
		zone.setId(3);
		zone.setName("Garden");
		// The id's four bytes all differ, so a wrong byte order in the record would change the
		// value read back.
		zone.getDevList().add(new JswSubDevice(JswSubDeviceModelEnum.DOOR_SENSOR, "Door", "Hall", 0x01020304));
		zone.getDevList().add(new JswSubDevice(JswSubDeviceModelEnum.MOTION_SENSOR, "Pir", "Hall", 77));
		byte[] data = JswGatewayZone.toFullZoneData(zone);

		JswGatewayZone read = new JswGatewayZone();
		// setData returns true when the bytes parse as a zone record.
		assertTrue(read.setData(data, 0));
		assertEquals("Garden", read.getName());
		assertEquals(3, read.getId());
		assertEquals(2, read.getCount());
		// The device ids follow a 36-byte zone header at 4 bytes each, so the first id is at
		// offset 36 and the second at 40.
		assertEquals(0x01020304, JswGatewayBase.bytesToInt(data, 36, 4));
		assertEquals(77, JswGatewayBase.bytesToInt(data, 40, 4));
	}

	@Test
	public void hotKeyRecordCarriesItsTargets() {
		JswSubDevice chime = new JswSubDevice(JswSubDeviceModelEnum.DOORCHIME, "Chime", "Hall", 4242);
		JswHotKeyTarget target = new JswHotKeyTarget();
		target.setDevice(chime);
		target.setEx1((char) 3);
		JswHotKeyInfo hotKey = new JswHotKeyInfo();
		hotKey.setHotkeyId(2);
		hotKey.setName("Night");
		hotKey.getHotkeyTargetList().add(target);
		// Looking up a target by its device returns the very object that was added.
		assertSame(target, hotKey.getJswHotKeyTargetByDevice(chime));
		byte[] data = JswGatewayHotKey.toFullHotKeyData(hotKey);

		JswGatewayHotKey read = new JswGatewayHotKey();
		assertTrue(read.setData(data, 0));
		assertEquals("Night", read.getName());
		assertEquals(2, read.getHotkeyId());
		assertEquals(1, read.getCount());
		JswHotKeyTarget readTarget = new JswHotKeyTarget();
		// The first target record starts right after the hot-key header, at LEN_HEAD.
		assertTrue(readTarget.setData(data, JswGatewayHotKey.LEN_HEAD));
		assertEquals(4242, readTarget.getDid());
		assertEquals(3, readTarget.getEx1());
	}

	@Test
	public void networkRecordRoundTrips() {
		JswGatewayNetInfo net = new JswGatewayNetInfo();
		net.setIp("192.168.1.20");
		net.setMask("255.255.255.0");
		net.setGateway("192.168.1.1");
		net.setDns("8.8.8.8");
		net.setDHCP(true);

		// getData encodes the settings and setData parses them into a new info object, so every
		// field below has made the full round trip.
		JswGatewayNetInfo read = JswGatewayNet.setData(JswGatewayNet.getData(net));
		assertEquals("192.168.1.20", read.getIp());
		assertEquals("255.255.255.0", read.getMask());
		assertEquals("192.168.1.1", read.getGateway());
		assertEquals("8.8.8.8", read.getDns());
		assertTrue(read.isDHCP());
	}

	@Test
	public void scheduleDeviceIdAndWeekdaysMapToTheRecordAndBack() {
		JswSchedule schedule = new JswSchedule();
		schedule.setRepeat(WeekdayEnum.Monday, false);
		schedule.setRepeat(WeekdayEnum.Sunday, true);
		schedule.setRepeat(WeekdayEnum.Wednesday, true);
		// 13572468 does not fit in 16 bits, so a field that kept only the low 16 bits would read
		// back a different id.
		schedule.setDevId(13572468); // an id of more than 16 bits
		byte[] data = JswGatewaySchedule.getData(schedule);
		// With Sunday and Wednesday set and Monday cleared, the weekday bits at offset 8 must read
		// 64 + 4 = 68.
		assertEquals(1 << 6 | 1 << 2, JswGatewayBase.bytesToShort(data, 8, 2));

		JswSchedule read = JswGatewaySchedule.parseData(data, 0);
		assertEquals(13572468, read.getDevId());
		for (WeekdayEnum day : WeekdayEnum.values()) {
			assertEquals(day.name(), day == WeekdayEnum.Sunday || day == WeekdayEnum.Wednesday, read.getRepeat(day));
		}
		// the schedule screen lists Sunday, then getInstance(0..5): seven different days
		Set<WeekdayEnum> listed = new HashSet<>();
		listed.add(WeekdayEnum.Sunday);
		// Sunday plus getInstance(0) to getInstance(5) must give seven distinct, non-null days, or
		// the screen would show a duplicate or a gap.
		for (int i = 0; i < 6; i++) listed.add(WeekdayEnum.getInstance(i));
		assertEquals(7, listed.size());
		assertFalse(listed.contains(null));
	}

	@Test
	public void extraSettingSendsBackItsOwnUnknownBytes() {
		// two gateways each reply with their settings block; the bytes past the known fields differ
		byte[] first = new byte[JswGatewayExtraSetting.LEN_HEAD];
		byte[] second = new byte[JswGatewayExtraSetting.LEN_HEAD];
		first[20] = 5;
		second[20] = 9;
		// Parsing the second block afterwards must not change the unknown bytes kept by the first
		// setting.
		JswGatewayExtraSetting setting = JswGatewayExtraSetting.parseData(first);
		JswGatewayExtraSetting.parseData(second);

		// setInevitability returns the setting, so getData can be chained onto it.
		byte[] data = setting.setInevitability(true).getData();
		// The unknown byte must be the first gateway's 5, not the 9 of the block parsed last.
		assertEquals(5, data[20]);
	}
}
