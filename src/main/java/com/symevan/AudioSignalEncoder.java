/*
 * Turns commands written as space-separated hex bytes into 16-bit PCM sample arrays for an
 * AudioTrack and queues them. sendCommand appends a checksum byte and maps each byte to 12 levels
 * with encodeBits. It then renders the levels with one of two builders, chosen by mode and device:
 * encodeFrame, which draws sine-shaped edges, or encodeFrameFsk, which links sine transitions
 * across level boundaries. Both builders put an idle gap before each 12-level group and pad to a
 * multiple of the track's minimum buffer size. Finished arrays go onto the synchronized queue, and
 * any thread waiting on it is woken.
 */
package com.symevan;

import android.media.AudioTrack;

import com.symevan.utils.AudioUtils;
import com.symevan.utils.DeviceUtils;
import com.symevan.utils.StringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class AudioSignalEncoder {
   public boolean enabled = false;
   public boolean busy = false;
   private int durationMs = 0;
   private int sampleRate = 0;
   private int volume = 0;
   /**
    * Built by the constructor as samplesPerBit * 4 idle samples, 464 in normal mode.
    */
   short[] buffer = null;
   /**
    * Samples per level: 116 in normal mode, 14 in extended mode.
    */
   private int samplesPerBit = 0;
   int minBufferSize = 0;
   private short idleLevel = 0;
   private short signalLevel = 0;
   private boolean extended = false;
   public AudioTrack track;
   /**
    * Holds finished short[] frames in the order sendCommand produced them.
    */
   public List queue = Collections.synchronizedList(new LinkedList());

   public AudioSignalEncoder(SwipeHandler handler, int requestedDuration, int requestedSampleRate, int volume, short idleLevel, short signalLevel, boolean extended) {
      this.durationMs = 1320;
      this.sampleRate = 44100;
      this.volume = volume;
      this.idleLevel = idleLevel;
      this.signalLevel = signalLevel;
      this.extended = extended;
      if(extended) {
         // 1.32 s * 2 / (1000 / 44100 ms) = 116.42, truncated to 116; dividing by 8 gives 14
         // samples per level.
         this.samplesPerBit = (int)((double)this.durationMs / 1000.0D * 2.0D / (1000.0D / (double)this.sampleRate)) / 8;
      } else {
         this.samplesPerBit = (int)((double)this.durationMs / 1000.0D * 2.0D / (1000.0D / (double)this.sampleRate));
      }

      this.buffer = new short[this.samplesPerBit * 4];
      Arrays.fill(this.buffer, idleLevel);
      // 12 is AudioFormat.CHANNEL_OUT_STEREO and 2 is ENCODING_PCM_16BIT.
      this.minBufferSize = AudioTrack.getMinBufferSize(this.sampleRate, 12, 2);
      // Stream type 3 is STREAM_MUSIC, and mode 1 is MODE_STREAM, in which data is pushed with
      // write() while the track plays.
      this.track = new AudioTrack(3, this.sampleRate, 12, 2, this.minBufferSize, 1);
      AudioUtils.setVolume(this.track, this.volume);
   }

   // Renders the levels into samples with sine-shaped edges, padded to a multiple of the minimum buffer size.
   private short[] encodeFrame(short[] levels) {
      int gap;
      if(this.extended) {
         // Extended mode uses a 10-level gap, 140 samples at 14 per level; normal mode uses 4
         // levels, 464 samples.
         gap = this.samplesPerBit * 10;
      } else {
         gap = this.samplesPerBit * 4;
      }

      int length = levels.length;
      // Allows one gap and the extra samples of the first level before every 12-level group, plus
      // two spare gaps. For example, 36 levels in normal mode give 928 + 4176 + 1449 = 6553 before
      // rounding.
      int size = gap * 2 + this.samplesPerBit * length + length / 12 * (gap + this.samplesPerBit / 6);
      // Rounds up, so with a minimum of 4096 the 6553 above becomes 8192; a smaller size becomes
      // exactly the minimum.
      if(size < this.minBufferSize) {
         size = this.minBufferSize;
      } else if(size % this.minBufferSize != 0) {
         size = (size / this.minBufferSize + 1) * this.minBufferSize;
      }

      short[] samples = new short[size];
      Arrays.fill(samples, this.idleLevel);
      // About 0.027 rad per sample: pi * 1000 / 2.64 / 44100.
      double step = 1000.0D / ((double)(this.durationMs * 2) / 1000.0D) * 3.141592653589793D / (double)this.sampleRate;
      // Edges swing around the mean of the two levels, so a sine of -1 gives about idleLevel and
      // +1 gives signalLevel.
      short middle = (short)((this.signalLevel + this.idleLevel) / 2);
      int pos = 0;

      for(int index = 0; index < length; ++index) {
         if(index == 0 || index % 12 == 0) {
            for(int n = 0; n < gap; ++n) {
               samples[pos] = this.idleLevel;
               ++pos;
            }
         }

         // Any value not equal to signalLevel is drawn as idle.
         if(levels[index] == this.signalLevel) {
            // Starting at 3*pi/2 and advancing about 0.27 rad per sample, the 11-sample rise ends
            // near 7.68 rad, where the sine is near +1.
            double risePhase = 4.71238898038469D;
            int n;
            // A rise is drawn after an idle level in the same group and, in the last branch, at a
            // group start; after another signal level the first third stays flat.
            if(index != 0 && index % 12 != 0 && levels[index - 1] != this.signalLevel) {
               n = 0;
               while(n < this.samplesPerBit / 10) {
                  risePhase += step * 2.0D * 10.0D / 2.0D;
                  samples[pos] = (short)((int)((double)middle + (double)(this.signalLevel - middle) * Math.sin(risePhase)));
                  ++n;
                  ++pos;
               }

               while(n < this.samplesPerBit / 3) {
                  samples[pos] = this.signalLevel;
                  ++n;
                  ++pos;
               }
            } else if(index != 0 && index % 12 != 0) {
               n = 0;
               while(n < this.samplesPerBit / 3) {
                  samples[pos] = this.signalLevel;
                  ++n;
                  ++pos;
               }
            } else {
               n = 0;
               while(n < this.samplesPerBit / 10) {
                  risePhase += step * 2.0D * 10.0D / 2.0D;
                  samples[pos] = (short)((int)((double)middle + (double)(this.signalLevel - middle) * Math.sin(risePhase)));
                  ++n;
                  ++pos;
               }

               while(n < this.samplesPerBit / 3) {
                  samples[pos] = this.signalLevel;
                  ++n;
                  ++pos;
               }
            }

            // The first level of a group gets samplesPerBit / 6 extra signal samples, 19 in normal
            // mode, which n does not count and the size formula budgets.
            if(index == 0 || index % 12 == 0) {
               for(int extra = 0; extra < this.samplesPerBit / 6; ++extra) {
                  samples[pos] = this.signalLevel;
                  ++pos;
               }
            }

            while(n < this.samplesPerBit * 2 / 3) {
               samples[pos] = this.signalLevel;
               ++n;
               ++pos;
            }

            double fallPhase = 1.5707963267948966D;
            int last = length - 1;
            // A fall, from pi/2 over samples 104 to 115 at 116 per level, is drawn before an idle
            // level and at the end of a group or array; between two signal levels the level stays
            // flat.
            if(index != last && index % 12 != 11 && levels[index + 1] != this.signalLevel) {
               while(n < this.samplesPerBit * 9 / 10) {
                  samples[pos] = this.signalLevel;
                  ++n;
                  ++pos;
               }

               while(n < this.samplesPerBit) {
                  fallPhase += step * 2.0D * 10.0D / 2.0D;
                  samples[pos] = (short)((int)((double)middle + (double)(this.signalLevel - middle) * Math.sin(fallPhase)));
                  ++n;
                  ++pos;
               }
            } else {
               if(index != last && index % 12 != 11) {
                  while(n < this.samplesPerBit) {
                     samples[pos] = this.signalLevel;
                     ++n;
                     ++pos;
                  }
                  continue;
               }

               while(n < this.samplesPerBit * 9 / 10) {
                  samples[pos] = this.signalLevel;
                  ++n;
                  ++pos;
               }

               while(n < this.samplesPerBit) {
                  fallPhase += step * 2.0D * 10.0D / 2.0D;
                  samples[pos] = (short)((int)((double)middle + (double)(this.signalLevel - middle) * Math.sin(fallPhase)));
                  ++n;
                  ++pos;
               }
            }
         } else {
            for(int n = 0; n < this.samplesPerBit; ++n) {
               samples[pos] = this.idleLevel;
               ++pos;
            }
         }
      }

      return samples;
   }

   // Turns an 8-digit binary string into 12 levels: two start levels, the bits from last to first, a parity level and a stop level.
   private short[] encodeBits(String binary) {
      short[] levels = new short[12];
      levels[1] = levels[0] = this.signalLevel;
      // Reads the characters as bytes: 48 is '0', and every other character counts as 1.
      byte[] bits = binary.getBytes();
      int pos = 2;
      int parity = 0;

      // Walking from the last character puts the rightmost digit in levels[2]. For example,
      // "00000011" gives signal at 2 and 3, idle at 4 to 9, then parity 0 (idle) at 10 and the
      // idle stop at 11.
      for(int index = bits.length - 1; index >= 0; --index) {
         if(bits[index] == 48) {
            bits[index] = 0;
         } else {
            bits[index] = 1;
         }

         if(bits[index] == 1) {
            levels[pos] = this.signalLevel;
         } else {
            levels[pos] = this.idleLevel;
         }
         ++pos;

         if(index == bits.length - 1) {
            parity = bits[index];
         } else {
            parity ^= bits[index];
         }
      }

      // With eight digits pos is 10 here; a ninth digit puts stopPos at 12 and throws
      // ArrayIndexOutOfBoundsException, while fewer digits leave the tail entries at 0.
      int stopPos = pos + 1;
      if(parity == 1) {
         levels[pos] = this.signalLevel;
      } else {
         levels[pos] = this.idleLevel;
      }

      levels[stopPos] = this.idleLevel;
      return levels;
   }

   // Renders the levels with phase-continuous sine transitions, padded to a multiple of the minimum buffer size.
   private short[] encodeFrameFsk(short[] levels) {
      // A fixed 2-level gap in both modes, 232 samples at 116 per level.
      int gap = this.samplesPerBit * 2;
      int length = levels.length;
      // For 36 levels this gives 464 + 4176 + 3 * (232 + 29) = 5423 before rounding.
      int size = gap * 2 + this.samplesPerBit * length + length / 12 * (gap + this.samplesPerBit / 4);
      if(size < this.minBufferSize) {
         size = this.minBufferSize;
      } else if(size % this.minBufferSize != 0) {
         size = (size / this.minBufferSize + 1) * this.minBufferSize;
      }

      short[] samples = new short[size];
      Arrays.fill(samples, this.idleLevel);
      // Carries the sine position across level boundaries, so slow transitions spanning two levels
      // have no jump.
      double phase = 0.0D;
      double step = 1000.0D / ((double)(this.durationMs * 2) / 1000.0D) * 3.141592653589793D / (double)this.sampleRate;
      short middle = (short)((this.signalLevel + this.idleLevel) / 2);
      int pos = 0;

      for(int index = 0; index < length; ++index) {
         if(index == 0 || index % 12 == 0) {
            for(int n = 0; n < gap; ++n) {
               samples[pos] = this.idleLevel;
               ++pos;
            }
         }

         double edgePhase = 4.71238898038469D;
         if(levels[index] == this.signalLevel) {
            int n;
            // After an idle level that ended near 2*pi, phase advances 1.5 steps (about 0.04 rad)
            // per sample and reaches about 5*pi/2, the signal peak, in 38 samples.
            if(index != 0 && index % 12 != 0 && levels[index - 1] != this.signalLevel) {
               n = 0;
               while(n < this.samplesPerBit / 3) {
                  phase += step * 3.0D / 2.0D;
                  samples[pos] = (short)((int)((double)middle + (double)(this.signalLevel - middle) * Math.sin(phase)));
                  ++n;
                  ++pos;
               }
            } else {
               // At a group start or after a signal level, three steps (about 0.081 rad) per
               // sample make 38 samples span about pi, a full rise from idle.
               n = 0;
               while(n < this.samplesPerBit / 3) {
                  edgePhase += step * 2.0D * 3.0D / 2.0D;
                  samples[pos] = (short)((int)((double)middle + (double)(this.signalLevel - middle) * Math.sin(edgePhase)));
                  ++n;
                  ++pos;
               }
            }

            if(index == 0 || index % 12 == 0) {
               for(int extra = 0; extra < this.samplesPerBit / 4; ++extra) {
                  samples[pos] = this.signalLevel;
                  ++pos;
               }
            }

            while(n < this.samplesPerBit * 2 / 3) {
               samples[pos] = this.signalLevel;
               ++n;
               ++pos;
            }

            if(index != length - 1 && index % 12 != 11) {
               // Before another signal level the last 39 samples fall from pi/2 to about 3*pi/2,
               // so consecutive signal levels are separated by a dip to idle.
               if(levels[index + 1] == this.signalLevel) {
                  phase = 1.5707963267948966D;
                  while(n < this.samplesPerBit) {
                     phase += step * 2.0D * 3.0D / 2.0D;
                     samples[pos] = (short)((int)((double)middle + (double)(this.signalLevel - middle) * Math.sin(phase)));
                     ++n;
                     ++pos;
                  }
               } else {
                  // Before an idle level only a quarter wave is drawn, ending near pi at the
                  // middle value; the idle level continues from there.
                  phase = 1.5707963267948966D;
                  while(n < this.samplesPerBit) {
                     phase += step * 3.0D / 2.0D;
                     samples[pos] = (short)((int)((double)middle + (double)(this.signalLevel - middle) * Math.sin(phase)));
                     ++n;
                     ++pos;
                  }
               }
            } else {
               // Only the phase is reset here: n stays at two thirds, so the next gap or the idle
               // padding begins at that point.
               phase = 1.5707963267948966D;
            }
         } else {
            int n;
            if(index != 0 && index % 12 != 0) {
               if(levels[index - 1] == this.signalLevel) {
                  n = 0;
                  while(n < this.samplesPerBit / 3) {
                     phase += step * 3.0D / 2.0D;
                     samples[pos] = (short)((int)((double)middle + (double)(this.signalLevel - middle) * Math.sin(phase)));
                     ++n;
                     ++pos;
                  }
               } else {
                  // The previous idle level rose to signal at its end, and this falls from pi/2
                  // back to idle, so consecutive idle levels are separated by a bump.
                  n = 0;
                  double dipPhase = 1.5707963267948966D;
                  while(n < this.samplesPerBit / 3) {
                     dipPhase += step * 2.0D * 3.0D / 2.0D;
                     samples[pos] = (short)((int)((double)middle + (double)(this.signalLevel - middle) * Math.sin(dipPhase)));
                     ++n;
                     ++pos;
                  }
               }
            } else {
               n = 0;
            }

            while(n < this.samplesPerBit * 2 / 3) {
               samples[pos] = this.idleLevel;
               ++n;
               ++pos;
            }

            if(index != length - 1 && index % 12 != 11) {
               // Before a signal level the edge climbs a quarter wave to about 2*pi, and the next
               // level finishes the rise; before an idle level it climbs a full half wave to
               // signal.
               if(levels[index + 1] == this.signalLevel) {
                  while(n < this.samplesPerBit) {
                     edgePhase += step * 3.0D / 2.0D;
                     samples[pos] = (short)((int)((double)middle + (double)(this.signalLevel - middle) * Math.sin(edgePhase)));
                     ++n;
                     ++pos;
                  }
               } else {
                  while(n < this.samplesPerBit) {
                     edgePhase += step * 2.0D * 3.0D / 2.0D;
                     samples[pos] = (short)((int)((double)middle + (double)(this.signalLevel - middle) * Math.sin(edgePhase)));
                     ++n;
                     ++pos;
                  }
               }
            } else {
               while(n < this.samplesPerBit) {
                  samples[pos] = this.idleLevel;
                  ++n;
                  ++pos;
               }
            }

            // Passes this level's ending position to the next level.
            phase = edgePhase;
         }
      }

      return samples;
   }

   // Encodes a space-separated hex command plus a checksum byte and queues the samples for playback.
   public final void sendCommand(String command) {
      if(this.extended) {
         // The added 02 becomes index 0, shifting the caller's bytes up by one.
         command = "02 " + command;
      }

      String[] parts = command.split(" ");
      short[] levels = new short[parts.length * 12 + 12];
      long checksum = 0L;
      int offset = 0;

      for(int index = 0; index < parts.length; offset += 12) {
         // Sums every byte except index 0. Extended mode also skips index 1, and skips index 2
         // when parts.length - 3 is 255 or more. For "02 03 00" in normal mode the sum is 3. A
         // counted part that is not hex makes parseInt throw before anything is queued.
         if(index != 0 && (!this.extended || index != 1) && (!this.extended || index != 2 || parts.length - 3 < 255)) {
            checksum += (long)Integer.parseInt(parts[index], 16);
         }

         System.arraycopy(this.encodeBits(StringUtils.convertHexToBinary(parts[index])), 0, levels, offset, 12);
         ++index;
      }

      // Keeps the low 8 bits and pads to two lowercase digits, so 3 becomes "03" and a sum of 270
      // becomes "0e".
      command = Long.toHexString(checksum % 256L);
      String checksumHex = command;
      if(command.length() == 1) {
         checksumHex = "0" + command;
      }

      System.arraycopy(this.encodeBits(StringUtils.convertHexToBinary(checksumHex)), 0, levels, offset, 12);
      String manufacturer = DeviceUtils.getManufacturer();
      short[] samples;
      // One listed model always gets encodeFrameFsk; otherwise extended mode or a few listed
      // manufacturers, compared ignoring case, get encodeFrame, and every other device gets
      // encodeFrameFsk.
      if(!DeviceUtils.getModel().equals("SM-T111") && (this.extended || "htc".equalsIgnoreCase(manufacturer) || "coolpad".equalsIgnoreCase(manufacturer) || "xiaomi".equalsIgnoreCase(manufacturer))) {
         samples = this.encodeFrame(levels);
      } else {
         samples = this.encodeFrameFsk(levels);
      }

      // Adding and notifying under the queue's monitor wakes any thread waiting on that object.
      synchronized(this.queue) {
         this.queue.add(samples);
         this.queue.notifyAll();
      }
   }
}
