/*
 * Starts the Swing application on the event dispatch thread, exposes version strings, and offers
 * implicit conversions from Scala functions to Runnable and ActionListener.
 */
package org.renvero.romance
import javax.swing.UIManager
import gui.swing.MainFrame
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
object Main {
  def main(args: Array[String]) = {
    // Look-and-feel setup and frame creation run on the event dispatch thread.
    java.awt.EventQueue.invokeLater(() => {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName())
      new MainFrame().setVisible(true)
    })
  }
  lazy val versionNumber = "2.0"
  /**
   * Prefixes the number, giving "V2.0".
   */
  lazy val version = "V" + versionNumber
  object implicits {
    /**
     * Whatever the lambda returns is discarded.
     */
    implicit def lambda2Runnable[T](lambda: () => T) = new Runnable() {
      def run() { lambda() }
    }
    implicit def lambda2ActionListener[T](lambda: ActionEvent => T) = new ActionListener() {
      def actionPerformed(evt: ActionEvent) { lambda(evt) }
    }
  }
}
