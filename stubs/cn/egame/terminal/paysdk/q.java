// Stand-in for the billing SDK's pay listener (not served by any registry): a() and b() are its
// two "paid" callbacks.
package cn.egame.terminal.paysdk;

public interface q {
	void a();

	void b();
}
