// Stand-in for the homes' wallpads answering Modum CCTV (ModumCctvActivity) over MQTT: one paho
// client per wallpad of stubs/data/wallpad.txt, on its broker and topic "CMXMDM" + PIN. It answers
// "/modum/cctv/total/req/<client>" with "/modum/cctv/total/res/<client>/<its channel count>", and
// "/modum/cctv/<ch>/<ho>/<client>" for one of its channels with the channel's video alone, as a CAP
// call offered through standin.CapStack, named
// "cctv_<ch>/<client>". start() starts standin.Mosquitto first; once per JVM.
package standin;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class Wallpad implements MqttCallback {

    static final String DATA = "stubs/data/wallpad.txt";

    private static boolean started;

    private final MqttClient client;
    private final String topic;
    private final int channels;

    private Wallpad(MqttClient client, String topic, int channels) {
        this.client = client;
        this.topic = topic;
        this.channels = channels;
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        Mosquitto.start();
        for (String line : Files.readAllLines(Paths.get(DATA))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] r = line.split("\\s+");
            String topic = "CMXMDM" + r[0].replace("-", "");
            MqttClient client = new MqttClient("tcp://" + r[1] + ":" + Mosquitto.PORT, "wallpad-" + topic,
                    new MemoryPersistence());
            client.setCallback(new Wallpad(client, topic, Integer.parseInt(r[2])));
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            client.connect(options);
            client.subscribe(topic, 1);
        }
        started = true;
    }

    public void messageArrived(String t, MqttMessage message) throws MqttException {
        String[] r = message.toString().split("/", -1);
        if (r.length != 6 || !r[1].equals("modum") || !r[2].equals("cctv")) {
            return;
        }
        if (r[3].equals("total") && r[4].equals("req")) {
            publish("/modum/cctv/total/res/" + r[5] + "/" + channels);
            return;
        }
        int ch = r[3].matches("\\d{1,4}") ? Integer.parseInt(r[3]) : 0;
        if (ch >= 1 && ch <= channels) {
            CapStack.ring(client.getClientId(), "cctv_" + ch + "/" + r[5]);
        }
    }

    private void publish(String content) throws MqttException {
        MqttMessage message = new MqttMessage(content.getBytes());
        message.setQos(1);
        client.publish(topic, message);
    }

    public void connectionLost(Throwable cause) {
    }

    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
