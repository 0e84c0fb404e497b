package com.belrero.aldldroid.comms;

import android.content.Intent;
import android.os.AsyncTask;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.ConnectionState;
import com.belrero.aldldroid.log.DebugLog;
import com.belrero.aldldroid.log.LogSource;
import com.belrero.aldldroid.burn.BurnMode;
import com.belrero.aldldroid.burn.ChipBurner;
import com.belrero.aldldroid.burn.OstrichHardware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class handles disconnecting, attempting to reconnect, and updating the connection manager state for usb device
 * connected comms channels.
 */
public class UsbConnectionsRefreshTask extends AsyncTask<Void, Void, Boolean> {
	// list of new connections we've opened
	private final Map<ConnectionKey, BaseConnection> connections = new HashMap<>();
	// keys of USB devices that could not be initialized
	private final ArrayList<String> unsupportedKeys = new ArrayList<>();
	private final RefreshListener listener;

	public UsbConnectionsRefreshTask(RefreshListener refreshListener) {
		listener = refreshListener;
	}

	/**
	 * Closes a detected connection before storing it, so it is registered closed. If two devices
	 * map to the same key, the later one replaces the earlier.
	 */
	private void addConnection(ConnectionKey key, UsbFtdiConnection connection) {
		connection.disconnect();
		DebugLog.getInstance().infoWithTag(LogSource.ECU, "USBConnectionsRefreshAsync", "Adding USB connection as " + key);
		connections.put(key, connection);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean valueChanged = false;
		ConnectionManager connectionManager = ConnectionManager.getInstance();
		UsbDeviceScanner scanner = new UsbDeviceScanner();

		ChipBurner chipBurner = new ChipBurner();
		OstrichHardware ostrichHardware = new OstrichHardware();

		int currentDevice = 0;

		// loop through all the permitted devices
		for (; currentDevice < scanner.countDevices(true); currentDevice++)
		{
			String deviceKey = scanner.getPermittedDeviceKey(currentDevice);
			UsbFtdiConnection connection = new UsbFtdiConnection();
			chipBurner.setSerialPort(connection);
			ostrichHardware.setSerialPort(connection);
			connection.setDeviceKey(deviceKey);
			connection.setDeviceIndex(currentDevice);
			boolean canUseIt = connection.initialize();

			if (canUseIt)
			{
				// The chip programmer check runs first. Hardware detection is tried only when it
				// finds nothing. A device matching neither is treated as an ALDL connection.
				BurnMode mode = chipBurner.detectMode();

				if (null == mode)
				{
					mode = ostrichHardware.detectHardware();

					if (null == mode)
					{
						addConnection(ConnectionKey.ALDL, connection);
					}
					else
					{
						switch (mode)
						{
							case OSTRICH_I:
							case OSTRICH_II:
								addConnection(ConnectionKey.REAL_TIME_TUNING, connection);
								break;
							case AUTOPROM:
								connection.setConnected(true);
								addConnection(ConnectionKey.ALDL, connection);
							default:
								break;
						}
					}
				}
				else
				{
					switch (mode)
					{
						case BURN:
							addConnection(ConnectionKey.CHIP_PROGRAMMER, connection);
							break;
						case AUTOPROM:
							connection.setConnected(true);
							addConnection(ConnectionKey.ALDL, connection);
							break;
						default:
							break;
					}
				}
			}
			else
			{
				// can't use it, so remember its key
				unsupportedKeys.add(deviceKey);
			}
		}

		// this actually disconnects devices now disconnected because they were permanently removed
		Map<ConnectionKey, BaseConnection> deadDevices = connectionManager.getConnections();
		ArrayList<ConnectionKey> disconnectKeys = new ArrayList<>();

		// disconnect things that were detached
		for (Map.Entry<ConnectionKey, BaseConnection> next : deadDevices.entrySet())
		{
			BaseConnection value = next.getValue();
			ConnectionKey key = next.getKey();

			if (value instanceof UsbFtdiConnection)
			{
				UsbFtdiConnection connection = (UsbFtdiConnection)value;

				// neither newly connected nor unsupported, so it was detached
				if (!connections.containsKey(key) && !(unsupportedKeys.contains(connection.getDeviceKey())))
				{
					connection.disconnect();
					disconnectKeys.add(key);
					valueChanged = true;
				}
			}
		}

		// Removal runs after the loop so the map being iterated is not modified.
		for (ConnectionKey key : disconnectKeys)
		{
			connectionManager.removeConnection(key);
		}

		// register the new connections and mark them as disconnected
		Map<ConnectionKey, BaseConnection> map = new HashMap<>();

		for (Map.Entry<ConnectionKey, BaseConnection> connection : connections.entrySet())
		{
			if (connection.getValue() != null && connection.getValue() instanceof UsbFtdiConnection)
			{
				// An open connection under the same key is in use and stays; the new one, closed when
				// it was added, is dropped. Other new entries replace any existing entry with the
				// same key, and their state is reset to DISCONNECTED.
				BaseConnection current = connectionManager.getConnections().get(connection.getKey());
				if (current != null && current != connection.getValue() && current.isAvailable()) {
					continue;
				}
				map.put(connection.getKey(), connection.getValue());
				connectionManager.putConnection(connection.getKey(), connection.getValue());
				ALDLdroid.getInstance().setConnectionState(connection.getKey(), ConnectionState.DISCONNECTED);
				valueChanged = true;
			}
		}

		for (Map.Entry<ConnectionKey, BaseConnection> connection : map.entrySet())
		{
			connectionManager.putConnection(connection.getKey(), connection.getValue());
		}

		return valueChanged;
	}

	@Override
	protected void onPostExecute(Boolean valueChanged) {
		// doInBackground never returns null, so the unboxing below cannot fail.
		super.onPostExecute(valueChanged);

		if (valueChanged)
		{
			Intent intent = new Intent();
			intent.setAction("com.belrero.aldldroid.usb_devices_changed");
			ALDLdroid.getInstance().sendBroadcast(intent);
		}

		if (listener != null)
		{
			listener.onRefreshComplete();
		}
	}
}
