/*
 * Starts a new thread on construction and on each play call; that thread runs AppSound.playSound
 * with the stored track and loop flag, so the caller does not wait for loading.
 */
package sns;

public class SoundThread implements Runnable {
   public int soundId;
   public boolean looping;
   private final  AppSound owner;   // AppSound 引用
 
   public SoundThread(AppSound owner, int sound, boolean loop) {
      this.owner = owner;
      this.play(sound, loop);
   }

   public void play(int sound, boolean loop) {
      this.soundId = sound;
      this.looping = loop;
      (new Thread(this)).start();
   }

   public void run() {
      this.owner.playSound(this.soundId, this.looping);
   }
}
