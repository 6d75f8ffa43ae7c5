/*
 * Turns an integer command code plus a value into a Packet ready for encoding. buildPacket makes a
 * new Packet on each call. It reads the value as an int when it is an Integer, or stores it as the
 * payload when it is a byte[], then passes both to applyMessage. applyMessage picks the command
 * type, the parameter selector and the argument for that code, and writes them through fillPacket.
 * The class has no fields, so nothing carries over between calls.
 */
package com.solvifen.swiss.sdk.module.protocol;

import com.solvifen.swiss.sdk.common.command.AgcParam;
import com.solvifen.swiss.sdk.common.command.AnsParam;
import com.solvifen.swiss.sdk.common.command.CodecPlugin;
import com.solvifen.swiss.sdk.common.command.CommandType;
import com.solvifen.swiss.sdk.common.command.EffectParam;
import com.solvifen.swiss.sdk.common.command.ExtendParam;
import com.solvifen.swiss.sdk.common.command.LedPattern;
import com.solvifen.swiss.sdk.common.command.MicParam;
import com.solvifen.swiss.sdk.common.command.MonitorParam;
import com.solvifen.swiss.sdk.common.command.SpeakerParam;
import com.solvifen.alaya.util.Logger;

public class CommandBuilder {

    /**
     * 填充消息
     */
    private void applyMessage(int cmd, int value, Packet packet) {
        // Each case logs the value, then puts a CommandType value in cmd, the targeted parameter
        // in arg1 and the argument in arg2. For example, code 8 with value 30 gives cmd SPK_PARAM,
        // arg1 SPK_VOLUME_BOTH_CHANNEL and arg2 30. The cases are not in numeric order, so search
        // by number when adding one.
        switch (cmd) {
            case 16:
                Logger.i("REVB_RATIO：" + value);
                fillPacket(packet, CommandType.EFFECT_PARAM.getValue(), EffectParam.REVB_RATIO.getValue(), value);
                break;
            // Codes 5, 6 and 7 set the microphone value for both, left and right channels. Codes 8
            // to 10 (speaker volume) and 11 to 13 (monitor) follow the same both, left, right
            // order.
            case 5:
                Logger.i("MIC_PARAM：" + value);
                fillPacket(packet, CommandType.MIC_PARAM.getValue(), MicParam.MIC_BOTH_CHANNEL_G.getValue(), value);
                break;
            case 6:
                Logger.i("MIC_PARAM_LEFT：" + value);
                fillPacket(packet, CommandType.MIC_PARAM.getValue(), MicParam.MIC_LEFT_CHANNEL_G.getValue(), value);
                break;
            case 7:
                Logger.i("MIC_PARAM_RIGHT：" + value);
                fillPacket(packet, CommandType.MIC_PARAM.getValue(), MicParam.MIC_RIGHT_CHANNEL_G.getValue(), value);
                break;
            case 50:
                Logger.i("MIC_PRESET_EQ：" + value);
                fillPacket(packet, CommandType.MIC_PARAM.getValue(), MicParam.SYS_PRESET_EQ.getValue(), value);
                break;
            case 100:
                Logger.i("DEVOCAL_AUTO：" + value);
                fillPacket(packet, CommandType.EFFECT_PARAM.getValue(), EffectParam.MUSIC_DEVOCAL.getValue(), value);
                break;
            case 8:
                Logger.i("SPK_PARAM：" + value);
                fillPacket(packet, CommandType.SPK_PARAM.getValue(), SpeakerParam.SPK_VOLUME_BOTH_CHANNEL.getValue(), value);
                break;
            case 9:
                Logger.i("SPK_PARAM_LEFT：" + value);
                fillPacket(packet, CommandType.SPK_PARAM.getValue(), SpeakerParam.SPK_VOLUME_LEFT_CHANNEL.getValue(), value);
                break;
            case 10:
                Logger.i("SPK_PARAM_RIGHT：" + value);
                fillPacket(packet, CommandType.SPK_PARAM.getValue(), SpeakerParam.SPK_VOLUME_RIGHT_CHANNEL.getValue(), value);
                break;
            case 51:
                Logger.i("SPK_PRESET_EQ：" + value);
                fillPacket(packet, CommandType.SPK_PARAM.getValue(), SpeakerParam.SYS_PRESET_EQ.getValue(), value);
                break;
            case 14:
                Logger.i("AGC_PARAM：" + value);
                fillPacket(packet, CommandType.AGC_PARAM.getValue(), AgcParam.AGC_ON_OFF.getValue(), value);
                break;
            case 15:
                Logger.i("ANS_PARAM：" + value);
                fillPacket(packet, CommandType.ANS_PARAM.getValue(), AnsParam.ANS_ON_OFF.getValue(), value);
                break;
            case 17:
                Logger.i("MUSIC_MIXER：" + value);
                fillPacket(packet, CommandType.EFFECT_PARAM.getValue(), EffectParam.MUSIC_MIXER.getValue(), value);
                break;
            case 11:
                Logger.i("MONITOR：" + value);
                fillPacket(packet, CommandType.MONITOR.getValue(), MonitorParam.MONITOR_BOTH_CHANNEL.getValue(), value);
                break;
            case 12:
                Logger.i("MONITOR_LEFT：" + value);
                fillPacket(packet, CommandType.MONITOR.getValue(), MonitorParam.MONITOR_LEFT_CHANNEL.getValue(), value);
                break;
            case 13:
                Logger.i("MONITOR：" + value);
                fillPacket(packet, CommandType.MONITOR.getValue(), MonitorParam.MONITOR_RIGHT_CHANNEL.getValue(), value);
                break;
            case 99:
                Logger.i("MIC_ACTIVE: " + value);
                fillPacket(packet, CommandType.MIC_PARAM.getValue(), MicParam.MIC_SPK_ACTIVEBITMAP.getValue(), value);
                break;
            case 27:
                Logger.i("SN_CHECK: " + value);
                // An arg1 of -1 marks a command with no parameter selector, so the value travels
                // in arg2 alone.
                fillPacket(packet, CommandType.SN_AUTH_RESPONSE.getValue(), -1, value);
                break;
            case 101:
                Logger.i("DSP_PARAM：" + value);
                fillPacket(packet, CommandType.EFFECT_PARAM.getValue(), EffectParam.DSP_SIGFLOW_BITMAP.getValue(), value);
                break;
            case 26:
                Logger.i("SOUND_EFFECT：" + value);
                fillPacket(packet, CommandType.EFFECT_PARAM.getValue(), EffectParam.SOUND_EFFECT.getValue(), value);
                break;
            // Codes 18 to 21 each fix the LED pattern themselves, so the caller's value reaches
            // only the log.
            case 18:
                Logger.i("LED_PATTERN_INVALID：" + value);
                fillPacket(packet, CommandType.EXTEND_PARAMTERS.getValue(), ExtendParam.LED_PATTERN.getValue(), LedPattern.INVALID.getValue());
                break;
            case 19:
                Logger.i("LED_PATTERN_CLOSE：" + value);
                fillPacket(packet, CommandType.EXTEND_PARAMTERS.getValue(), ExtendParam.LED_PATTERN.getValue(), LedPattern.CLOSE.getValue());
                break;
            case 20:
                Logger.i("LED_PATTERN_TWINKLE：" + value);
                fillPacket(packet, CommandType.EXTEND_PARAMTERS.getValue(), ExtendParam.LED_PATTERN.getValue(), LedPattern.TWINKLE.getValue());
                break;
            case 21:
                Logger.i("LED_PATTERN_BREATHING：" + value);
                fillPacket(packet, CommandType.EXTEND_PARAMTERS.getValue(), ExtendParam.LED_PATTERN.getValue(), LedPattern.BREATHING.getValue());
                break;
            case 22:
                Logger.i("NTP_SYNC：" + value);
                // The NTP commands put the same value into both arg1 and arg2.
                fillPacket(packet, CommandType.NTP_SYNC.getValue(), value, value);
                break;
            case 23:
                Logger.i("NTP_DELAY_REQ：" + value);
                break;
            case 24:
                Logger.i("NTP_DELAY_RESP：" + value);
                fillPacket(packet, CommandType.NTP_DELAY_RESP.getValue(), value, value);
                break;
            case 25:
                Logger.i("NTP_DELAY_RESP_FINAL：" + value);
                fillPacket(packet, CommandType.NTP_DELAY_RESP_FINAL.getValue(), value, value);
                break;
            case 0:
                Logger.i("DFU_BEGIN：" + value);
                fillPacket(packet, CommandType.DFU_BEGIN.getValue(), -1, value);
                break;
            case 1:
                Logger.i("DFU_DATA：" + value);
                // Both arguments are -1 whatever the value, so data given as a byte[] travels only
                // in the payload that buildPacket set.
                fillPacket(packet, CommandType.DFU_DATA.getValue(), -1, -1);
                break;
            case 2:
                Logger.i("DFU_END：" + value);
                fillPacket(packet, CommandType.DFU_END.getValue(), -1, value);
                break;
            case 3:
                Logger.i("AUDIO_BEGIN：" + value);
                // value 0 selects SBC and is sent as 55
                fillPacket(packet, CommandType.AUDIO_BEGIN.getValue()
                        , (value == 0 ?
                                CodecPlugin.CODEC_PLUGIN_CO_SBC.getValue() :
                                CodecPlugin.CODEC_PLUGIN_CO_QCELT.getValue())
                        , (value == 0 ? 55 : value));
                break;
            case 4:
                Logger.i("AUDIO_END：" + value);
                // This uses the same codec choice as AUDIO_BEGIN. A value of 7 picks
                // CODEC_PLUGIN_CO_QCELT and sends 7 as arg2. A byte[] value arrives here as -1,
                // which also picks CODEC_PLUGIN_CO_QCELT and sends -1.
                fillPacket(packet, CommandType.AUDIO_END.getValue()
                        , (value == 0 ? CodecPlugin.CODEC_PLUGIN_CO_SBC.getValue() : CodecPlugin.CODEC_PLUGIN_CO_QCELT.getValue())
                        , (value == 0 ? 55 : value));
                break;
            // Unknown codes leave the packet as it was created: cmd, arg1 and arg2 stay 0, nothing
            // is logged, and the encoder lookup then uses command 0.
            default:
                break;
        }
    }

    /**
     * 填充数据包
     */
    private void fillPacket(Packet pak, int cmd, int arg1, int arg2) {
        // All three fields are overwritten, so of anything set earlier on the packet, only the
        // payload survives.
        pak.setCmd(cmd);
        pak.setArg1(arg1);
        pak.setArg2(arg2);
    }

    /**
     * This is generic so callers can pass either an Integer setting or a raw byte[]. The cmd
     * argument is the SDK's own code, not the CommandType value that ends up in the packet.
     */
    protected <T> Packet buildPacket(int cmd, T value) {
        Packet pack = new Packet();
        // applyMessage receives -1 when the value is null, a byte[] or any other non-Integer.
        int intValue = -1;
        if (value instanceof Integer) {
            intValue = (Integer) value;
        } else {
            if (value instanceof byte[]) {
                // The array is stored as given, not copied. applyMessage never touches the
                // payload, so it stays on the packet whichever case runs.
                pack.setPayload((byte[]) value);
            }
        }
        applyMessage(cmd, intValue, pack);
        return pack;
    }
}
