/*
 * Opens an empty 480 by 320 Swing window titled "My Test App"; closing it ends the program.
 */
package com.alnevel.packr;

import javax.swing.JFrame;

public class TestApp {
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        frame.setTitle("My Test App");

        frame.setSize(480, 320);
        frame.setVisible(true);
    }
}
